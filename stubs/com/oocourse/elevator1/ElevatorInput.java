// Stand-in for the com.oocourse.elevator1 input/output library: reads request lines such as
// 1-PRI-15-FROM-B2-TO-F3-BY-1; a line that is not a valid request is reported on standard error
// and skipped.
package com.oocourse.elevator1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElevatorInput {
    private static final Pattern LINE = Pattern.compile(
            "(\\d+)-PRI-(\\d+)-FROM-(B[1-4]|F[1-7])-TO-(B[1-4]|F[1-7])-BY-([1-6])");
    private final BufferedReader reader;

    public ElevatorInput(InputStream in) {
        this.reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public Request nextRequest() {
        while (true) {
            String line;
            try {
                line = reader.readLine();
            } catch (IOException e) {
                return null;
            }
            if (line == null) {
                return null;
            }
            line = line.trim();
            Matcher m = LINE.matcher(line);
            if (m.matches() && !m.group(3).equals(m.group(4))) {
                try {
                    return new PersonRequest(Integer.parseInt(m.group(1)),
                            Integer.parseInt(m.group(2)), m.group(3), m.group(4),
                            Integer.parseInt(m.group(5)));
                } catch (NumberFormatException e) {
                    // too large a number: skipped below
                }
            }
            System.err.println("invalid request skipped: " + line);
        }
    }

    public void close() throws IOException {
        reader.close();
    }
}
