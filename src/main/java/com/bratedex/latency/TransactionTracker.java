/*
 * Hands out increasing transaction ids with their send times and gives each time back once on
 * confirmation. Both structures are concurrent types, so next and confirm may run on different
 * threads.
 */
package com.bratedex.latency;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One player's transactions: ids handed out from 0 upward, each with the time it was sent, until
 * its Pong comes back.
 */
public class TransactionTracker {

    private final AtomicInteger nextId = new AtomicInteger();
    private final Map<Integer, Long> sentMillis = new ConcurrentHashMap<>();

    /** Takes the next id and stamps it as sent at {@code now}. */
    public int next(long now) {
        int id = nextId.getAndIncrement();
        sentMillis.put(id, now);
        return id;
    }

    /** Removes a confirmed id and returns its send time, or -1 for an id that is not outstanding. */
    public long confirm(int id) {
        // remove makes confirmation single-use: a repeated Pong with the same id gets -1.
        Long sent = sentMillis.remove(id);
        return sent != null ? sent : -1L;
    }
}
