// Stand-in for the com.oocourse.elevator1 input/output library: prints each line whole, stamped
// with the seconds since initStartTimestamp().
package com.oocourse.elevator1;

public class TimableOutput {
    private static long start = System.nanoTime();

    public static void initStartTimestamp() {
        start = System.nanoTime();
    }

    public static synchronized void println(Object text) {
        double seconds = (System.nanoTime() - start) / 1e9;
        System.out.println(String.format("[%10.4f]%s", seconds, text));
        System.out.flush();
    }
}
