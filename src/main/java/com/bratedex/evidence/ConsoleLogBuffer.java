/*
 * Captures recent log output as formatted strings in a bounded deque. install creates the buffer
 * and attaches it to the root logger, and publish appends each record, dropping the oldest once
 * capacity is passed. snapshot copies the deque for readers such as ban evidence reports, and
 * uninstall detaches the handler.
 */
package com.bratedex.evidence;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Keeps the last console lines in memory through a handler on the root logger, which sees every
 * line the server console prints.
 */
public final class ConsoleLogBuffer extends Handler {

    private final int capacity;
    private final Deque<String> lines = new ArrayDeque<>();
    private final SimpleFormatter formatter = new SimpleFormatter();

    private ConsoleLogBuffer(int capacity) {
        this.capacity = capacity;
    }

    /** Creates a buffer of {@code lines} lines and hooks it onto the root logger. */
    public static ConsoleLogBuffer install(int lines) {
        ConsoleLogBuffer buffer = new ConsoleLogBuffer(lines);
        Logger.getLogger("").addHandler(buffer);
        return buffer;
    }

    /** Takes the handler off the root logger. */
    public void uninstall() {
        Logger.getLogger("").removeHandler(this);
    }

    @Override
    public void publish(LogRecord record) {
        // Only the message is formatted, with its parameters filled in, and it is prefixed by the
        // record's own time and level, for example "[HH:mm:ss WARNING] message".
        String line = "[" + new SimpleDateFormat("HH:mm:ss").format(new Date(record.getMillis())) + " "
                + record.getLevel() + "] " + formatter.formatMessage(record);
        // publish and snapshot lock the same deque, since records can arrive from any thread that
        // logs.
        synchronized (lines) {
            // With capacity 3, a fourth line evicts the oldest; a capacity of 0 or less leaves the
            // deque empty after every publish.
            lines.addLast(line);
            while (lines.size() > capacity) lines.removeFirst();
        }
    }

    /** A copy of the kept lines, oldest first. */
    public List<String> snapshot() {
        synchronized (lines) {
            // A copy, so callers can iterate over it while logging continues.
            return new ArrayList<>(lines);
        }
    }

    /**
     * Lines live only in memory, so flush and close have nothing to do.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
