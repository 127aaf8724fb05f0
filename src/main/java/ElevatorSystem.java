/*
 * Holds the state shared by one car and the Producer: a lock with its condition, eleven up and
 * eleven down priority queues indexed by floor-1, counts of waiting riders in each direction, and
 * an end flag. The Producer adds riders under the lock and then sets the end flag. The Elevator
 * reads and drains the queues under the same lock. None of these methods take the lock themselves.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class ElevatorSystem {
    private Lock lock = null;
    private Condition condition = null;
    private List<PriorityQueue<Passenger>> upList;
    private List<PriorityQueue<Passenger>> downList;
    private int upNum;
    private int downNum;
    private boolean end;

    public ElevatorSystem() {
        this.upNum = 0;
        this.downNum = 0;
        this.end = false;
        this.upList = new ArrayList<>();
        this.downList = new ArrayList<>();
        lock = new ReentrantLock();
        condition = lock.newCondition();
        // Eleven floors, so queue i serves floor i+1; each queue puts its best rider at the head
        // by MyComparator.
        for (int i = 0; i < 11; i++) {
            upList.add(new PriorityQueue<>(new MyComparator()));
            downList.add(new PriorityQueue<>(new MyComparator()));
        }
    }

    public void addPassenger(Passenger p) {
        // A rider whose end is above their start goes to the up queue of the start floor, and any
        // other rider goes to the down queue. For example, start 5 and end 9 go to upList index 4
        // and raise upNum.
        if (p.getEnd() - p.getStart() > 0) {
            PriorityQueue<Passenger> queue = upList.get(p.getStart() - 1);
            queue.add(p);
            upNum++;
        } else {
            PriorityQueue<Passenger> queue = downList.get(p.getStart() - 1);
            queue.add(p);
            downNum++;
        }
    }

    public Lock getLock() {
        return lock;
    }

    public Condition getCondition() {
        return condition;
    }

    public int getUpNum() {
        return upNum;
    }

    public int getDownNum() {
        return downNum;
    }

    public int getSize() {
        return upNum + downNum;
    }

    public void setUpNum(int num) {
        this.upNum = num;
    }

    public void setDownNum(int num) {
        this.downNum = num;
    }

    public PriorityQueue<Passenger> getUpPassenger(int floor) {
        return upList.get(floor - 1);
    }

    public PriorityQueue<Passenger> getDownPassenger(int floor) {
        return downList.get(floor - 1);
    }

    public List<PriorityQueue<Passenger>> getUpList() {
        return upList;
    }

    public List<PriorityQueue<Passenger>> getDownList() {
        return downList;
    }

    /**
     * The car subtracts the number it boarded, so the count keeps matching the riders still
     * queued.
     */
    public void subUpNum(int sub) {
        upNum -= sub;
    }

    public void subDownNum(int sub) {
        downNum -= sub;
    }

    public void closeThread() {
        end = true;
    }

    public boolean isEnd() {
        return end;
    }
}
