/*
 * Learns, per player, the horizontal speed per position packet in three buckets (ground walking,
 * ground sprinting and airborne) and flags speeds far above that player's own mean. Scoring uses
 * the statistics from before the current sample. The sample is then folded in with Welford's
 * method only if it is at or below learnMaxSpeed, so extreme speeds do not widen the baseline.
 * Scoring in a bucket starts only after minSamples learned samples. The count, mean and m2 arrays
 * can be copied out and restored to persist what was learned.
 */
package com.bratedex.check.impl.movement;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.AnomalySettings;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.bratedex.player.PlayerData;

/**
 * Server-side, per-bucket anomaly detection: fails only on speeds unusually fast for
 * this player's own history (z-score vs running mean/stddev), keeping
 * false positives low. Learns on-the-fly from normal play.
 */
public class MovementAnomalyCheck extends Check {

    private static final int GROUND_WALK = 0;
    private static final int GROUND_SPRINT = 1;
    private static final int AIR = 2;

    /**
     * Indexed by the bucket constants; m2 holds the running sum of squared deviations from the
     * mean.
     */
    private final long[] count = new long[3];
    private final double[] mean = new double[3];
    private final double[] m2 = new double[3];
    /**
     * Per-bucket buffers are not among the exported or restored statistics.
     */
    private final double[] buffer = new double[3];

    public MovementAnomalyCheck(PlayerData data) {
        super(data, "MovementAnomaly", CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean positionPacket = type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION;
        if (!positionPacket) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        AnomalySettings s = plugin.getDetectionConfig().anomaly();
        int teleportExempt = plugin.getDetectionConfig().speed().teleportExemptMillis();

        if (data.isMovementExempt(teleportExempt)) return;

        boolean reliable = plugin.getServerTps() >= s.minTps()
                && data.getLastMovePacketGap() <= s.maxPacketGapMillis();
        if (!reliable) return;

        double dx = data.getX() - data.getLastX();
        double dz = data.getZ() - data.getLastZ();
        double speed = Math.sqrt(dx * dx + dz * dz);

        // Moves below moveEpsilon are neither scored nor learned.
        if (speed < s.moveEpsilon()) return;

        // The bucket follows the client's onGround flag, and an airborne move goes to AIR whether
        // or not the player is sprinting.
        int b = !data.isOnGround() ? AIR : (data.isSprinting() ? GROUND_SPRINT : GROUND_WALK);

        if (count[b] >= s.minSamples()) {
            // This is the sample variance, which divides m2 by count minus one.
            double variance = m2[b] / (count[b] - 1);
            // The 1e-8 floor keeps std at 1e-4 or more, so a bucket of identical speeds does not
            // divide by zero.
            double std = Math.sqrt(Math.max(variance, 1e-8));
            // Example: mean 0.22, std 0.02 and speed 0.30 give z = 0.08 / 0.02 = 4.0.
            double z = (speed - mean[b]) / std;

            if (z > s.zThreshold()) {
                buffer[b] += 1;
                if (buffer[b] >= s.buffer()) {
                    fail(String.format("bucket=%d speed=%.3f mean=%.3f std=%.3f z=%.2f", b, speed, mean[b], std, z));
                    buffer[b] = Math.max(0, buffer[b] - 2);
                }
            } else {
                buffer[b] = Math.max(0, buffer[b] - 1);
            }
        }

        // Welford update of the running mean and variance
        if (speed <= s.learnMaxSpeed()) {
            // Example: count 1, mean 0.2, m2 0 and speed 0.3 give count 2, delta 0.1, mean 0.25,
            // delta2 0.05, m2 0.005 and variance 0.005.
            count[b]++;
            double delta = speed - mean[b];
            mean[b] += delta / count[b];
            double delta2 = speed - mean[b];
            m2[b] += delta * delta2;
        }
    }

    /**
     * Returns true once any bucket holds a learned or restored sample.
     */
    public boolean hasLearned() {
        return count[GROUND_WALK] + count[GROUND_SPRINT] + count[AIR] > 0;
    }

    /** Snapshot accessors for persisting the learned statistics. */
    public long[] anomalyCount() { return count.clone(); }
    public double[] anomalyMean() { return mean.clone(); }
    public double[] anomalyM2() { return m2.clone(); }

    /**
     * A null or wrong-length array leaves all current statistics unchanged; valid arrays are
     * copied element by element into the existing fields.
     */
    public void restoreAnomaly(long[] savedCount, double[] savedMean, double[] savedM2) {
        if (savedCount == null || savedCount.length != 3
                || savedMean == null || savedMean.length != 3
                || savedM2 == null || savedM2.length != 3) return;
        System.arraycopy(savedCount, 0, count, 0, 3);
        System.arraycopy(savedMean, 0, mean, 0, 3);
        System.arraycopy(savedM2, 0, m2, 0, 3);
    }
}
