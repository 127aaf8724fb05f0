/*
 * Checks the ordering rule of MyComparator and the way ElevatorSystem.addPassenger files a
 * passenger by direction at the start floor, without any threads.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SchedulingRulesTest {
    @Test
    void comparatorOrdersByPriorityThenEarlierTime() {
        MyComparator comparator = new MyComparator();
        Passenger low = new Passenger(1, 10, 5, 6, 1, 0);
        Passenger high = new Passenger(2, 90, 5, 6, 1, 1);
        Passenger lowLater = new Passenger(3, 10, 5, 6, 1, 2);
        // A negative result puts the first argument ahead: priority 90 goes before 10.
        assertTrue(comparator.compare(high, low) < 0);
        assertTrue(comparator.compare(low, high) > 0);
        // With equal priority 10, time 0 goes ahead of time 2.
        assertTrue(comparator.compare(low, lowLater) < 0);
        assertTrue(comparator.compare(lowLater, low) > 0);
    }

    @Test
    void addPassengerQueuesByDirectionAtItsStartFloor() {
        ElevatorSystem system = new ElevatorSystem();
        Passenger up = new Passenger(1, 10, 3, 7, 1, 0);
        Passenger down = new Passenger(2, 10, 7, 3, 1, 1);
        system.addPassenger(up);
        system.addPassenger(down);
        assertEquals(1, system.getUpNum());
        assertEquals(1, system.getDownNum());
        // Start floor 3 is found at list index 2, so the lists are indexed by floor index minus
        // one.
        assertSame(up, system.getUpList().get(2).peek());
        assertSame(down, system.getDownList().get(6).peek());
        // Each passenger is queued in only one direction's list.
        assertTrue(system.getDownList().get(2).isEmpty());
        assertTrue(system.getUpList().get(6).isEmpty());
    }
}
