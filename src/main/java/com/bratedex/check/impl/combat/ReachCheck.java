/*
 * On each ATTACK against a tracked target, measures the gap from the attacker's eye point to the
 * target's box at each rewound position and keeps the smallest. That distance is compared with
 * maxReach plus tolerance, and a buffer decides whether fail is called.
 */
package com.bratedex.check.impl.combat;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.DetectionConfig;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.wrapper.play.client.WrapperPlayClientAttack;
import com.bratedex.player.PlayerData;
import com.bratedex.world.EntityTracker;

/**
 * Flags attacks where the distance from the attacker's eyes to the target's box exceeds the
 * configured maximum reach plus a tolerance.
 *
 * Uses the EntityTracker history to rewind the target by the attacker's ping, and skips attacks
 * within a second of a teleport.
 */
public class ReachCheck extends Check {

    private static final String SECTION = "Reach";
    private static final double EYE_HEIGHT = 1.62;

    /**
     * Plus 1 per over-reach attack, minus 2 after a flag and minus 1 per normal attack, never
     * below zero; with the default of 3, three over-reach hits in a row flag, after which two more
     * are needed.
     */
    private double buffer;

    public ReachCheck(PlayerData data) {
        super(data, SECTION, CheckType.COMBAT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        if (event.getPacketType() != PacketType.Play.Client.ATTACK) {
            return;
        }

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        boolean debug = cfg.getBoolean(SECTION, "debug", false);
        WrapperPlayClientAttack wrapper = new WrapperPlayClientAttack(event);

        int entityId = wrapper.getEntityId();
        EntityTracker.Tracked target = plugin.getEntityTracker().get(entityId);
        if (target == null) {
            if (debug) plugin.getLogger().info("[Reach] target " + entityId + " NOT tracked");
            return; // no history yet
        }

        // Skip attacks within a second of a teleport.
        if (System.currentTimeMillis() - data.getLastTeleportMillis() < 1000L) {
            if (debug) plugin.getLogger().info("[Reach] skipped: recently teleported");
            return;
        }

        double maxReach = cfg.getDouble(SECTION, "maxReach", 3.0);
        double tolerance = cfg.getDouble(SECTION, "tolerance", 0.4);
        int rewindCapMillis = cfg.getInt(SECTION, "rewindCapMillis", 600);
        int need = cfg.getInt(SECTION, "buffer", 3);

        double ex = data.getX();
        double ey = data.getY() + EYE_HEIGHT;
        double ez = data.getZ();

        // Rewind by ping plus a margin, capped at rewindCapMillis.
        long now = System.currentTimeMillis();
        int ping = Math.max(0, data.getTransactionPing());
        // Example: ping 80 accepts samples from the last 130 ms; a negative ping is treated as 0,
        // giving 50 ms.
        long windowStart = now - Math.min(ping + 50L, rewindCapMillis);

        double halfWidth = target.width() / 2.0;
        double height = target.height();

        EntityTracker.Sample[] snap = target.snapshot();
        double best = Double.MAX_VALUE;
        EntityTracker.Sample newest = null;
        // Only samples inside the window compete for the minimum, but the newest is found among
        // all of them for the fallback.
        for (EntityTracker.Sample s : snap) {
            if (s == null) continue;
            if (newest == null || s.time > newest.time) newest = s;
            if (s.time < windowStart) continue;
            double d = distanceToBox(ex, ey, ez, s.x, s.y, s.z, halfWidth, height);
            if (d < best) best = d;
        }
        // Still MAX_VALUE means every sample was older than the window; with no samples at all the
        // attack is not judged.
        if (best == Double.MAX_VALUE) {
            // Fall back to the newest sample if no fresh one exists.
            if (newest == null) return;
            best = distanceToBox(ex, ey, ez, newest.x, newest.y, newest.z, halfWidth, height);
        }

        // With defaults, 3.0 + 0.4 allows up to 3.4 blocks.
        double allowed = maxReach + tolerance;

        if (debug) plugin.getLogger().info(String.format(
                "[Reach] best=%.3f allowed=%.3f ping=%dms buffer=%.1f bypass=%b",
                best, allowed, ping, buffer, data.isBypass()));

        if (best > allowed) {
            buffer += 1.0;
            if (buffer >= need) {
                fail(String.format("reach=%.3f allowed=%.3f ping=%dms", best, allowed, ping));
                buffer = Math.max(0, buffer - 2.0);
            }
        } else {
            buffer = Math.max(0, buffer - 1.0);
        }
    }

    /**
     * The box is centred on (sx, sz) horizontally and runs from sy up to sy + height; each axis
     * adds only the gap outside the box. Example: eye at (0, 1.62, 0), target at (4, 0, 0), width
     * 0.6, height 1.8 give dx 3.7, dy 0, dz 0, so 3.7, over 3.4.
     */
    private double distanceToBox(double ex, double ey, double ez,
                                 double sx, double sy, double sz,
                                 double halfWidth, double height) {
        double dx = Math.max(Math.abs(ex - sx) - halfWidth, 0);
        double dz = Math.max(Math.abs(ez - sz) - halfWidth, 0);
        double dy;
        if (ey < sy) {
            dy = sy - ey;
        } else if (ey > sy + height) {
            dy = ey - (sy + height);
        } else {
            dy = 0;
        }
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
