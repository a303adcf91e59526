/*
 * Starts the server in a given directory and records every message that goes through the root
 * java.util.logging logger, so tests can type console lines and read back what was printed. The
 * handler is added before the server starts, so startup messages are kept as well. run returns the
 * slice of the list added during its own input, all returns the whole log, and close stops the
 * server and then detaches the handler.
 */
package com.bratedex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import standin.StandInServer;

/** Drives the stand-in server as a user at its console would, and keeps every console line. */
final class Console implements AutoCloseable {

    final Path dir;
    final List<String> lines = new ArrayList<>();
    private final StandInServer host;
    /**
     * publish can run on server threads, so reads and writes of lines take its lock; the size read
     * in run is the one exception.
     */
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            synchronized (lines) {
                lines.add(record.getMessage());
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    Console(Path dir) throws InterruptedException {
        this.dir = dir;
        Logger.getLogger("").addHandler(capture);
        host = StandInServer.start(dir.toFile());
    }

    /** Types each line at the console; returns what the console printed meanwhile. */
    String run(String... input) throws InterruptedException {
        // Only what is logged after this point is returned; lines is only ever appended to, so
        // this index stays valid.
        int from = lines.size();
        // Every input line is sent before the slice is taken, so the output of all of them comes
        // back as one string.
        for (String line : input) host.console(line);
        synchronized (lines) {
            return String.join("\n", lines.subList(from, lines.size()));
        }
    }

    /** Sends position packets 50 ms apart, each moving dx/dy/dz from the last, starting at x y z. */
    String walk(String name, double x, double y, double z, double dx, double dy, double dz, int count, boolean ground)
            throws InterruptedException {
        List<String> input = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Positions are absolute: packet i is the start plus i steps, so the start point
            // itself is never sent; for x 0.5 and dx 2 the first packet goes to 2.5.
            input.add("packet " + name + " PLAYER_POSITION " + (x + dx * i) + " " + (y + dy * i) + " " + (z + dz * i) + " " + ground);
            input.add("wait 50");
        }
        return run(input.toArray(new String[0]));
    }

    String all() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    void stop() throws InterruptedException {
        host.stop();
    }

    @Override
    public void close() throws InterruptedException {
        stop();
        // The handler is on the JVM-wide root logger; if it stayed attached, later tests' output
        // would keep piling into this list.
        Logger.getLogger("").removeHandler(capture);
    }
}
