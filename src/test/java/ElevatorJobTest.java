/*
 * The first three tests start Main in a child JVM per scenario, write the requests to its standard
 * input and close it. They then replay the log, with timestamps stripped, through assertDelivered,
 * which checks the door, capacity and trip rules before any test checks the order of events. The
 * last two tests build an ElevatorSystem and one Elevator thread inside this JVM, with System.out
 * pointed at a buffer. They hold the system's lock to freeze the car at a chosen moment. startCar
 * must always be paired with endInputWith, which releases the lock, joins the car and restores
 * System.out; because System.setOut is global, output from anything else running at the same time
 * would land in the buffer too.
 */
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs Main as a user does: request lines on standard input, then the log read from standard
 * output. The last cases run one car with the test in the Producer's place, to force the timing.
 */
class ElevatorJobTest {
    /**
     * Returns the log events without their timestamps, in the order printed.
     */
    private static List<String> run(String... requests) throws Exception {
        // The child writes to a file rather than a pipe, so waitFor cannot stall on a full pipe
        // that nobody drains while the test waits.
        File log = File.createTempFile("elevator", ".log");
        log.deleteOnExit();
        // This uses the JVM and class path that run the tests, so Main, its classes and the stub
        // library are all found.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "Main").redirectOutput(log).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Closing this stream is what ends the child's input: the stub's readLine then returns
        // null, and nextRequest returns null.
        try (OutputStream in = process.getOutputStream()) {
            // The trailing newline makes the last request a complete line.
            in.write((String.join("\n", requests) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("Main did not exit within 60 s after its input ended");
        }
        assertEquals(0, process.exitValue());
        List<String> events = new ArrayList<>();
        for (String line : Files.readAllLines(log.toPath())) {
            // This drops everything up to the first ']', so "[    0.4000]IN-1-B2-1" becomes
            // "IN-1-B2-1". A line with no ']' gives indexOf -1 and is kept whole.
            events.add(line.substring(line.indexOf(']') + 1));
        }
        return events;
    }

    /**
     * Each request gets IN at its FROM floor, then OUT at its TO floor, in the car it named; IN and
     * OUT happen only while that car's door is open there; no car holds more than six; every door
     * is closed at the end.
     */
    private static void assertDelivered(List<String> events, String... requests) {
        // openAt maps each car to the floor where its door is open, inside counts each car's
        // riders, and trips joins each passenger's IN and OUT events.
        Map<String, String> openAt = new HashMap<>();
        Map<String, Integer> inside = new HashMap<>();
        Map<String, String> trips = new HashMap<>();
        for (String event : events) {
            // For "IN-3-B3-1" the parts are IN, 3, B3, 1, and for "OPEN-F1-1" they are OPEN, F1,
            // 1, so the car is always the last part and the floor the one before it.
            String[] part = event.split("-");
            String car = part[part.length - 1];
            String floor = part[part.length - 2];
            if (part[0].equals("OPEN")) {
                openAt.put(car, floor);
            } else if (part[0].equals("CLOSE")) {
                openAt.remove(car);
            } else if (part[0].equals("IN") || part[0].equals("OUT")) {
                // If the car's door is closed, openAt gives null and the assertion fails.
                assertEquals(floor, openAt.get(car), "door not open for " + event);
                inside.merge(car, part[0].equals("IN") ? 1 : -1, Integer::sum);
                assertTrue(inside.get(car) <= 6, "more than six inside at " + event);
                // Events are joined in log order under the passenger id, so a correct trip reads
                // "IN-1-B2-1 OUT-1-F3-1". A second IN, a missing OUT or a different car makes the
                // string fail the comparison below.
                trips.merge(part[1], event, (a, b) -> a + " " + b);
            }
        }
        // Every OPEN must have been followed by a CLOSE for the same car.
        assertTrue(openAt.isEmpty(), "doors left open: " + openAt);
        for (String request : requests) {
            String[] r = request.split("-"); // ID PRI priority FROM floor TO floor BY car
            // For "1-PRI-15-FROM-B2-TO-F3-BY-1", r[0]=1, r[4]=B2, r[6]=F3 and r[8]=1, so the
            // expected trip is "IN-1-B2-1 OUT-1-F3-1".
            assertEquals("IN-" + r[0] + "-" + r[4] + "-" + r[8] + " OUT-" + r[0] + "-" + r[6] + "-"
                    + r[8], trips.get(r[0]), request);
        }
    }

    @Test
    void carriesEveryPassengerInTheCarItNamed() throws Exception {
        // These requests use cars 1 to 6, go both up and down, and cross between basement and
        // upper floors.
        String[] requests = {"1-PRI-15-FROM-B2-TO-F3-BY-1", "2-PRI-50-FROM-F1-TO-B4-BY-2",
            "3-PRI-1-FROM-F7-TO-F1-BY-1", "4-PRI-30-FROM-B4-TO-F7-BY-3",
            "5-PRI-70-FROM-F5-TO-B1-BY-3", "6-PRI-20-FROM-F2-TO-F6-BY-6",
            "7-PRI-20-FROM-F3-TO-F6-BY-4", "8-PRI-20-FROM-B1-TO-F6-BY-5",
            "9-PRI-20-FROM-F2-TO-F1-BY-2"};
        assertDelivered(run(requests), requests);
    }

    @Test
    void fetchesTheHigherPriorityFirst() throws Exception {
        String[] requests = {"1-PRI-1-FROM-F1-TO-F2-BY-1", "2-PRI-10-FROM-F5-TO-F7-BY-1",
            "3-PRI-90-FROM-B3-TO-B4-BY-1"};
        List<String> events = run(requests);
        assertDelivered(events, requests);
        // Passenger 3 has priority 90 and passenger 2 has priority 10; both ride car 1, so 3 must
        // board first even though it is listed later.
        assertTrue(events.indexOf("IN-3-B3-1") < events.indexOf("IN-2-F5-1"), events.toString());
    }

    @Test
    void carriesAtMostSixAndTheLowestPriorityLast() throws Exception {
        // Seven riders go F2 to F4 in car 1 with priorities 10 to 70. Since at most six fit, one
        // must wait for a second trip, and the test expects it to be passenger 1, the lowest
        // priority.
        String[] requests = new String[7];
        for (int i = 1; i <= 7; i++) {
            requests[i - 1] = i + "-PRI-" + (10 * i) + "-FROM-F2-TO-F4-BY-1";
        }
        List<String> events = run(requests);
        assertDelivered(events, requests);
        String lastIn = null;
        for (String event : events) {
            if (event.startsWith("IN-")) {
                lastIn = event;
            }
        }
        assertEquals("IN-1-F2-1", lastIn);
    }

    /**
     * Captured when the class loads, before startCar replaces System.out, so endInputWith can put
     * it back.
     */
    private static final PrintStream STDOUT = System.out;

    /**
     * Car 1 alone from F1, as Main starts it, with its log going to {@code log}.
     */
    private static Thread startCar(ElevatorSystem system, ByteArrayOutputStream log) {
        // Floor indexes 1 to 11 map to these names, so 1 is B4, 5 is F1 and 11 is F7.
        String[] names = {"B4", "B3", "B2", "B1", "F1", "F2", "F3", "F4", "F5", "F6", "F7"};
        Map<Integer, String> floors = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            floors.put(i + 1, names[i]);
        }
        // The car's log lines go to whatever System.out is when they print, so it is swapped
        // before the thread starts; autoflush pushes each line into the buffer at once.
        System.setOut(new PrintStream(log, true));
        Thread car = new Thread(new Elevator(1, 5, system, floors));
        car.start();
        return car;
    }

    /**
     * Polls every 5 ms and fails once 60 s pass without the state becoming true.
     */
    private static void waitFor(BooleanSupplier state, String what) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!state.getAsBoolean()) {
            assertTrue(System.nanoTime() < deadline, "not within 60 s: " + what);
            Thread.sleep(5);
        }
    }

    /**
     * With the lock held, does what Producer does for a last request and the end of input, then
     * waits for the car to stop.
     */
    private static void endInputWith(ElevatorSystem system, Passenger last, Thread car)
            throws InterruptedException {
        // The caller must already hold the lock, so the car sees the last passenger and the end of
        // input at the same moment.
        system.addPassenger(last);
        system.closeThread();
        system.getCondition().signalAll();
        system.getLock().unlock();
        // System.out is restored before the assertion so that a failure does not leave it
        // redirected for later tests.
        car.join(60000);
        System.setOut(STDOUT);
        assertFalse(car.isAlive(), "car did not stop within 60 s after its input ended");
    }

    @Test
    void servesARequestThatCameWithTheEndOfInput() throws Exception {
        ElevatorSystem system = new ElevatorSystem();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Thread car = startCar(system, log);
        // WAITING here means the idle car is blocked waiting for requests; taking the lock next
        // makes the last request arrive together with the end of input.
        waitFor(() -> car.getState() == Thread.State.WAITING, "car waits for requests");
        system.getLock().lock();
        // Floor index 5 to 6 is F1 to F2 in car 1, hence the expected "OUT-1-F2-1".
        endInputWith(system, new Passenger(1, 10, 5, 6, 1, 0), car);
        assertTrue(log.toString().contains("OUT-1-F2-1"), log.toString());
    }

    @Test
    void emptiedCarFetchesARequestQueuedAsItsLastRiderLeft() throws Exception {
        ElevatorSystem system = new ElevatorSystem();
        // Queued before the car starts, so the car boards this passenger at F1 without waiting.
        system.addPassenger(new Passenger(1, 10, 5, 6, 1, 0));
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Thread car = startCar(system, log);
        waitFor(() -> log.toString().contains("IN-1-F1-1"), "passenger 1 boards");
        system.getLock().lock();
        // The car takes the lock next once passenger 1 is out at F2.
        waitFor(() -> car.getState() == Thread.State.WAITING, "car waits for the lock");
        // Passenger 2 goes from index 5 (F1) down to 1 (B4), so the car, now empty at F2, must go
        // back to F1 to fetch them.
        endInputWith(system, new Passenger(2, 10, 5, 1, 1, 1), car);
        assertTrue(log.toString().contains("OUT-2-B4-1"), log.toString());
    }
}
