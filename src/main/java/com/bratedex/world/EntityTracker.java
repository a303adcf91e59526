/*
 * Caches recent positions of living entities so readers can look them up by entity id without
 * querying the world. update walks every online player and the living entities within 8 blocks on
 * each axis of them, appends a timestamped sample to each entity's 20-slot ring, then evicts
 * entries unseen for more than 2 seconds; get only reads the map. Each Tracked guards its ring
 * with its own lock, while the map itself is concurrent.
 */
package com.bratedex.world;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Memoised entity positional history. Readers use the cached samples via
 * {@link #get(int)} instead of re-querying the world.
 */
public class EntityTracker {

    private static final int HISTORY = 20;
    private static final double RANGE = 8.0;
    private static final long STALE_MS = 2000L;

    public static final class Sample {
        public final long time;
        public final double x, y, z;
        Sample(long time, double x, double y, double z) {
            this.time = time; this.x = x; this.y = y; this.z = z;
        }
    }

    public static final class Tracked {
        /**
         * idx is the next slot to write, so once the ring is full it points at the oldest sample;
         * until then the unwritten slots are null.
         */
        private final Sample[] ring = new Sample[HISTORY];
        private int idx;
        private volatile double width = 0.6, height = 1.8;
        private volatile long lastSeen;

        synchronized void record(long time, double x, double y, double z, double w, double h) {
            ring[idx] = new Sample(time, x, y, z);
            idx = (idx + 1) % HISTORY;
            width = w;
            height = h;
            lastSeen = time;
        }

        /**
         * Returns a copy so callers read without holding the lock; after wrap-around the samples
         * are in slot order, not time order.
         */
        public synchronized Sample[] snapshot() { return ring.clone(); }
        public double width() { return width; }
        public double height() { return height; }
        long lastSeen() { return lastSeen; }
    }

    private final Map<Integer, Tracked> byId = new ConcurrentHashMap<>();

    /** Refresh the cache from online players and the living entities near them. */
    public void update() {
        long now = System.currentTimeMillis();
        // seen stops an entity near several players from being recorded twice in one pass, which
        // would push duplicate samples into its ring.
        Set<Integer> seen = new HashSet<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            record(p, now, seen);
            for (Entity e : p.getNearbyEntities(RANGE, RANGE, RANGE)) {
                record(e, now, seen);
            }
        }
        // Evict entities we haven't seen recently.
        byId.entrySet().removeIf(en -> now - en.getValue().lastSeen() > STALE_MS);
    }

    private void record(Entity e, long now, Set<Integer> seen) {
        // Players are living entities and pass this test, so they are tracked alongside mobs.
        if (!(e instanceof LivingEntity)) return;
        if (!seen.add(e.getEntityId())) return; // already recorded this pass
        Location l = e.getLocation();
        byId.computeIfAbsent(e.getEntityId(), k -> new Tracked())
            .record(now, l.getX(), l.getY(), l.getZ(), e.getWidth(), e.getHeight());
    }

    /** Cheap lookup — never touches the world. */
    public Tracked get(int entityId) {
        return byId.get(entityId);
    }
}
