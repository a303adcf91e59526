/*
 * Keeps a per-check violation level that rises by one for each violation and drains by 0.5 per
 * elapsed second, with the drain applied lazily whenever a level is read or raised.
 */
package com.bratedex.violation;

import com.bratedex.check.Check;

import java.util.HashMap;
import java.util.Map;

public class ViolationManager {

    private static final double DECAY_PER_SECOND = 0.5;

    private static final class Entry {
        double level;
        long lastUpdate = System.currentTimeMillis();
    }

    private final Map<String, Entry> violations = new HashMap<>();

    public double addViolation(Check check) {
        Entry e = violations.computeIfAbsent(check.getName(), k -> new Entry());
        // Decay comes before the increment: a level of 3.0 last touched 4 seconds ago drops to
        // 1.0, then becomes 2.0.
        decay(e);
        e.level += 1.0;
        e.lastUpdate = System.currentTimeMillis();
        return e.level;
    }

    public void clear() {
        violations.clear();
    }

    public double getViolations(String checkName) {
        Entry e = violations.get(checkName);
        if (e == null) return 0.0;
        decay(e);
        return e.level;
    }

    private void decay(Entry e) {
        long now = System.currentTimeMillis();
        double seconds = (now - e.lastUpdate) / 1000.0;
        if (seconds <= 0.0) return;
        // Clamped at zero so long idle gaps cannot push the level negative.
        e.level = Math.max(0.0, e.level - seconds * DECAY_PER_SECOND);
        e.lastUpdate = now;
    }
}
