/*
 * Runs one car as a thread that loops once per floor. Each pass lets out riders whose end is the
 * current floor. Then, under the lock of its ElevatorSystem, it picks a target with countDirection
 * and boards riders from the per-floor waiting queues. Outside the lock it closes the door and
 * moves one floor. The lock, the condition, the up and down queue lists and the waiting counts are
 * shared with the Producer, which fills the queues and signals. The car waits on the condition
 * while nothing is aboard or waiting, and the thread returns once the system is ended and no rider
 * remains.
 */
import com.oocourse.elevator1.TimableOutput;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

class Elevator implements Runnable {
    private int id;
    private int cf; // current floor
    /**
     * Holds 1 (up), -1 (down) or 0 before any target is chosen; after() adds it to cf on every
     * pass, so 0 keeps the car on its floor.
     */
    private int direction;
    /**
     * Floor of the chosen target; addPassengerToEmptyCar compares it with cf to decide when riders
     * heading the opposite way may board.
     */
    private int destination;
    private Lock elevatorLock;
    private Condition condition;
    private Map<Integer, String> strMap;
    /**
     * Same list object as in ElevatorSystem: index floor-1 holds the riders waiting at that floor
     * to go up; downList works the same way for riders going down.
     */
    private List<PriorityQueue<Passenger>> upList;
    private List<PriorityQueue<Passenger>> downList;
    /**
     * Riders aboard, read and changed only by this car's methods; the boarding loops cap it at 6.
     */
    private List<Passenger> inPassengers = new ArrayList<>();
    private ElevatorSystem system;
    /**
     * Is 1 while the door is open; every OPEN print checks it, so several exits and boardings at
     * one stop print a single OPEN.
     */
    private int door = 0;
    /**
     * Stays 0 until the first move, so the starting floor prints no ARRIVE line.
     */
    private int work = 0; //first

    @Override
    public void run() {
        while (true) {
            if (work != 0) {
                TimableOutput.println("ARRIVE-" + strMap.get(cf) + "-" + id);
            }
            int flagRemove = 0;
            int flagAdd = 0;
            // Unloading runs without the lock because inPassengers is not shared. The 300 ms here
            // plus the 100 ms in after() keep the door open 400 ms after exits.
            if (removePassenger()) {
                try {
                    Thread.sleep(300);
                    flagRemove = 1;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            // Taken before the recompute below, which reads the waiting queues.
            elevatorLock.lock();
            // Once the car is empty, the old target was a rider's end floor, so a new one is taken
            // from the waiting queues.
            if (flagRemove == 1) {
                if (inPassengers.size() == 0) {
                    countDirection();
                }
            }
            try {
                // With nobody aboard or waiting, the car either stops (when the end flag is set)
                // or waits for a signal.
                if (noPassenger()) {
                    if (system.isEnd()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (door == 1) {
                            TimableOutput.println("CLOSE-" + strMap.get(cf) + "-" + id);
                            door = 0;
                        }
                        return;
                    }
                    // Woken by the Producer after a new passenger or after closeAllThread; end is
                    // checked again, and the car stops only if nobody came with the shutdown.
                    condition.await();
                    if (system.isEnd() && noPassenger()) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (door == 1) {
                            TimableOutput.println("CLOSE-" + strMap.get(cf) + "-" + id);
                            door = 0;
                        }
                        return;
                    }
                    // A wake-up that is not a shutdown means a rider was queued, so a target
                    // toward that rider is chosen before boarding.
                    countDirection();
                } else if (direction == 0) {
                    // Waiters were queued before this car first took the lock.
                    countDirection();
                }
                // Boarding recomputes the target so that it follows the highest-priority rider now
                // aboard.
                if (addPassenger()) {
                    countDirection();
                    flagAdd = 1;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                elevatorLock.unlock();
            }
            // Door closing and travel run after the lock is released, so these sleeps do not block
            // the Producer from queueing riders.
            after(flagAdd,flagRemove);
        }
    }

    /**
     * Closes the door only if this pass unloaded or boarded riders. After exits, 300 ms have
     * already passed, so 100 ms more gives 400; after boarding only, the whole 400 ms is spent
     * here. Then one floor takes 400 ms and cf moves by direction; for example, floor 5 with
     * direction -1 becomes floor 4.
     */
    private void after(int flagAdd, int flagRemove) {
        int time = 0;
        if (flagAdd != 0 || flagRemove != 0) {
            if (flagRemove == 1) {
                time = 100;
            } else {
                time = 400;
            }
            try {
                Thread.sleep(time); // 开启门后休眠
                door = 0;
                TimableOutput.println("CLOSE-" + strMap.get(cf) + "-" + id);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            Thread.sleep(400);
            cf = cf + direction;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        work = 1;
    }

    /**
     * Takes the lock, the condition and the queue lists from the system, so this car and the
     * Producer use the very same objects.
     */
    public Elevator(int id, int cf, ElevatorSystem system, Map<Integer, String> strMap) {
        this.id = id;
        this.cf = cf;
        this.direction = 0;
        this.elevatorLock = system.getLock();
        this.condition = system.getCondition();
        this.upList = system.getUpList();
        this.downList = system.getDownList();
        this.strMap = strMap;
        this.system = system;
    }

    /**
     * Walks with an explicit iterator so that removing during the walk is allowed, unloading every
     * rider whose end is cf; returns whether anyone left.
     */
    private boolean removePassenger() {
        Iterator<Passenger> iterator = inPassengers.iterator();
        boolean flag = false;
        while (iterator.hasNext()) {
            Passenger p = iterator.next();
            if (p.getEnd() == cf) {
                if (door == 0) {
                    TimableOutput.println("OPEN-" + strMap.get(cf) + "-" + id);
                    door = 1;
                }
                iterator.remove();
                String sf = strMap.get(cf);
                TimableOutput.println("OUT-" + p.getId() + "-" + sf + "-" + id);
                flag = true;
            }
        }
        return flag;
    }

    /**
     * The counts stand for the queues across all floors, so this is true only when the car and
     * every queue of this system are empty.
     */
    private boolean noPassenger() {
        return (inPassengers.size() == 0 && system.getUpNum() == 0 && system.getDownNum() == 0);
    }

    /**
     * With riders aboard, only the queue at cf that matches the current direction boards, until 6
     * are aboard, and upNum or downNum drops by the number boarded. For example, with 4 aboard, 3
     * waiting up at cf and direction 1, 2 board, 1 stays and upNum falls by 2.
     */
    private boolean addPassenger() {
        if (inPassengers.size() == 6 || (system.getUpNum() == 0 && system.getDownNum() == 0)) {
            return false;
        } else if (inPassengers.size() > 0) {
            if (direction == 1) {
                int sub = 0;
                while (inPassengers.size() < 6 && upList.get(cf - 1).size() > 0) {
                    Passenger p = upList.get(cf - 1).poll();
                    if (door == 0) {
                        TimableOutput.println("OPEN-" + strMap.get(cf) + "-" + id);
                        door = 1;
                    }
                    TimableOutput.println("IN-" + p.getId() + "-" + strMap.get(cf) + "-" + id);
                    inPassengers.add(p);
                    sub++;
                }
                system.subUpNum(sub);
                if (sub > 0) {
                    return true;
                } else {
                    return false;
                }
            } else if (direction == -1) {
                int sub = 0;
                while (inPassengers.size() < 6 && downList.get(cf - 1).size() > 0) {
                    Passenger p = downList.get(cf - 1).poll();
                    if (door == 0) {
                        TimableOutput.println("OPEN-" + strMap.get(cf) + "-" + id);
                        door = 1;
                    }
                    TimableOutput.println("IN-" + p.getId() + "-" + strMap.get(cf) + "-" + id);
                    inPassengers.add(p);
                    sub++;
                }
                system.subDownNum(sub);
                if (sub > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            // An empty car with no one waiting at this floor in either direction has nothing to
            // board.
            if (upList.get(cf - 1).size() == 0 && downList.get(cf - 1).size() == 0) {
                return false;
            }
            return addPassengerToEmptyCar();
        }
    }

    /**
     * Boards the queue matching direction first. Only if nobody boarded and cf is the chosen
     * pickup floor does it also take the opposite queue. Returns false while direction is 0.
     */
    private boolean addPassengerToEmptyCar() {
        if (direction == 1) {
            int sub = 0;
            while (inPassengers.size() < 6 && upList.get(cf - 1).size() > 0) {
                Passenger p = upList.get(cf - 1).poll();
                if (door == 0) {
                    TimableOutput.println("OPEN-" + strMap.get(cf) + "-" + id);
                    door = 1;
                }
                TimableOutput.println("IN-" + p.getId() + "-" + strMap.get(cf) + "-" + id);
                inPassengers.add(p);
                sub++;
            }
            system.subUpNum(sub);

            // Example: an empty car heading up to floor 3 to fetch a rider going down finds no up
            // riders at 3, so sub is still 0 and the down queue boards.
            if (cf == destination && sub == 0) {
                while (inPassengers.size() < 6 && downList.get(cf - 1).size() > 0) {
                    Passenger p = downList.get(cf - 1).poll();
                    if (door == 0) {
                        TimableOutput.println("OPEN-" + strMap.get(cf) + "-" + id);
                        door = 1;
                    }
                    TimableOutput.println("IN-" + p.getId() + "-" + strMap.get(cf) + "-" + id);
                    inPassengers.add(p);
                    sub++;
                }
                system.subDownNum(sub);
            }
            if (sub > 0) {
                return true;
            } else {
                return false;
            }
        } else if (direction == -1) {
            int sub = 0;
            while (inPassengers.size() < 6 && downList.get(cf - 1).size() > 0) {
                Passenger p = downList.get(cf - 1).poll();
                if (door == 0) {
                    TimableOutput.println("OPEN-" + strMap.get(cf) + "-" + id);
                    door = 1;
                }
                TimableOutput.println("IN-" + p.getId() + "-" + strMap.get(cf) + "-" + id);
                inPassengers.add(p);
                sub++;
            }
            system.subDownNum(sub);

            if (cf == destination && sub == 0) {
                while (inPassengers.size() < 6 && upList.get(cf - 1).size() > 0) {
                    Passenger p = upList.get(cf - 1).poll();
                    if (door == 0) {
                        TimableOutput.println("OPEN-" + strMap.get(cf) + "-" + id);
                        door = 1;
                    }
                    TimableOutput.println("IN-" + p.getId() + "-" + strMap.get(cf) + "-" + id);
                    inPassengers.add(p);
                    sub++;
                }
                system.subUpNum(sub);
            }
            if (sub > 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Empty car: it scans the head of every up queue, then every down queue, keeping the highest
     * priority and, on a tie, the smaller time. The car heads toward that rider's start, or along
     * their trip if they already wait at cf. If every queue is empty, direction and destination
     * are left unchanged. Loaded car: the target is the end floor of the highest-priority rider
     * aboard.
     */
    private void countDirection() {
        if (inPassengers.size() == 0) {
            Passenger p = upList.get(0).peek();
            for (int i = 1; i < upList.size(); i++) {
                Passenger q = upList.get(i).peek();
                if (p != null && q != null) {
                    if (q.getPriority() > p.getPriority()) {
                        p = q;
                    }
                    if (p.getPriority() == q.getPriority()) {
                        // A tie keeps the earlier arrival; for example, times 3 and 7 keep the
                        // rider with 3.
                        p = (p.getTime() - q.getTime()) > 0 ? q : p;
                    }
                } else if (p == null) {
                    p = q;
                }
            }
            for (int i = 0; i < downList.size(); i++) {
                Passenger q = downList.get(i).peek();
                if (p != null && q != null) {
                    if (q.getPriority() > p.getPriority()) {
                        p = q;
                    }
                    if (p.getPriority() == q.getPriority()) {
                        p = (p.getTime() - q.getTime()) > 0 ? q : p;
                    }
                } else if (p == null) {
                    p = q;
                }
            }
            if (p != null) {
                if (p.getStart() == cf) {
                    direction = (p.getEnd() - p.getStart()) > 0 ? 1 : -1;
                    destination = p.getStart();
                } else {
                    destination = p.getStart();
                    direction = (p.getStart() - cf) > 0 ? 1 : -1;
                }
            }
        } else {
            // Among riders aboard, equal priority keeps the rider with the larger time, as the
            // comparison below is written.
            Passenger p = inPassengers.get(0);
            for (int i = 1; i < inPassengers.size(); i++) {
                Passenger q = inPassengers.get(i);
                if (q.getPriority() > p.getPriority()) {
                    p = q;
                }
                if (q.getPriority() == p.getPriority()) {
                    p = (q.getTime() - p.getTime()) > 0 ? q : p;
                }
            }
            direction = (p.getEnd() - cf) > 0 ? 1 : -1;
            destination = p.getEnd();
        }
    }

}
