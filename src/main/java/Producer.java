/*
 * Reads passenger requests from standard input, turns floor labels into numbers through floorMap,
 * and stamps each request with a rising counter. It then queues the passenger in the
 * ElevatorSystem picked by the request's elevator id. Each add runs under that system's lock and
 * signals its condition to wake a waiting car. When input ends it waits 500 ms, then marks all six
 * systems ended and wakes their cars.
 */
import com.oocourse.elevator1.ElevatorInput;
import com.oocourse.elevator1.PersonRequest;
import com.oocourse.elevator1.Request;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

class Producer implements Runnable {
    private final ElevatorSystem[] systems;
    private Map<String, Integer> floorMap;
    /**
     * The first request gets 0, the next 1, and so on, so MyComparator breaks priority ties by
     * input order.
     */
    private int time = 0;

    @Override
    public void run() {
        ElevatorInput elevatorInput = new ElevatorInput(System.in);
        while (true) {
            Request request = elevatorInput.nextRequest();
            // when request == null
            // it means there are no more lines in stdin
            if (request == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                closeAllThread();
                try {
                    elevatorInput.close();
                    break;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                // a new valid request
                if (request instanceof PersonRequest) {
                    PersonRequest personRequest = (PersonRequest) request;
                    int end = floorMap.get(personRequest.getToFloor());
                    int start = floorMap.get(personRequest.getFromFloor());
                    Passenger p = new Passenger(personRequest.getPersonId(),
                            personRequest.getPriority(), start, end,
                            personRequest.getElevatorId(), time);
                    time++;
                    addPassenger(p);
                }
            }
        }
    }

    private void closeAllThread() {
        // The end flag is set before signalAll, so a car woken from await sees it when it checks
        // again.
        for (int i = 1; i <= 6; i++) {
            ElevatorSystem elevator = systems[i];
            elevator.closeThread();
            Condition condition = elevator.getCondition();
            Lock lock = elevator.getLock();
            lock.lock();
            try {
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }

    private void addPassenger(Passenger p) {
        // The request's elevator id (1..6) is used directly as the array index, matching how Main
        // filled the array.
        ElevatorSystem elevator = systems[p.getElevatorId()];
        Lock lock = elevator.getLock();
        Condition condition = elevator.getCondition();
        lock.lock();
        try {
            elevator.addPassenger(p);
            // Wakes a car that is waiting because it had nothing to do, so it can choose a target
            // toward the new rider.
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public Producer(ElevatorSystem[] systems, Map<String, Integer> map) {
        this.systems = systems;
        this.floorMap = map;
    }
}
