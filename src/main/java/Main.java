/*
 * Starts the program: builds maps both ways between the floor labels B4..F7 and the numbers 1..11,
 * one ElevatorSystem and one Elevator per car id 1..6, then starts the Producer thread and six car
 * threads. The arrays have 7 slots so that the index equals the car id, and slot 0 is left empty.
 */
import com.oocourse.elevator1.TimableOutput;

import java.util.HashMap;
import java.util.Map;

public class Main {
    public static void main(String[] args) {
        // Output timestamps are measured from this call.
        TimableOutput.initStartTimestamp();
        Map<String, Integer> floor = new HashMap<>();
        floor.put("B4", 1);
        floor.put("B3", 2);
        floor.put("B2", 3);
        floor.put("B1", 4);
        floor.put("F1", 5);
        floor.put("F2", 6);
        floor.put("F3", 7);
        floor.put("F4", 8);
        floor.put("F5", 9);
        floor.put("F6", 10);
        floor.put("F7", 11);
        Map<Integer, String> stringFloor = new HashMap<>();
        stringFloor.put(1, "B4");
        stringFloor.put(2, "B3");
        stringFloor.put(3, "B2");
        stringFloor.put(4, "B1");
        stringFloor.put(5, "F1");
        stringFloor.put(6, "F2");
        stringFloor.put(7, "F3");
        stringFloor.put(8, "F4");
        stringFloor.put(9, "F5");
        stringFloor.put(10, "F6");
        stringFloor.put(11, "F7");
        ElevatorSystem[] systems = new ElevatorSystem[7];
        for (int i = 1; i <= 6; i++) {
            systems[i] = new ElevatorSystem();
        }
        Producer producer = new Producer(systems, floor);
        Thread producerThread = new Thread(producer);
        Elevator[] elevators = new Elevator[7];
        for (int i = 1; i <= 6; i++) {
            // Every car starts at floor 5, which the maps label F1.
            elevators[i] = new Elevator(i, 5, systems[i], stringFloor);
        }
        producerThread.start();
        for (int i = 1; i <= 6; i++) {
            Thread thread = new Thread(elevators[i]);
            thread.start();
        }
    }
}
