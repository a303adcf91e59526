/*
 * Judges each pending knockback by how far the player actually moved along its direction. Each
 * movement or rotation packet first passes the skip rules; position packets then raise the best
 * projection, and after windowMillis the best projection is divided by the expected speed. A low
 * ratio feeds a buffer that must reach the configured count before fail is called, and the shared
 * velocity state in PlayerData is cleared on the exemption and verdict paths.
 */
package com.bratedex.check.impl.combat;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.DetectionConfig;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.bratedex.player.PlayerData;

/**
 * After knockback is expected, tracks the player's best horizontal movement projected onto the
 * knockback direction and compares it to the expected velocity once the configured window has
 * passed. A ratio below minRatio (default 0.33) feeds the buffer.
 */
public class AntiKnockbackCheck extends Check {

    private static final String SECTION = "AntiKnockback";

    /**
     * Plus 1 per low ratio, minus 1 per pass and after each flag, never below zero; with the
     * default of 2, two misses in a row flag and the next miss flags again.
     */
    private double buffer;

    public AntiKnockbackCheck(PlayerData data) {
        super(data, SECTION, CheckType.COMBAT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();

        // Only movement/rotation packets count as per-tick samples.
        if (!isFlying(type)) return;

        double expectedSpeed = data.getVelocityExpected();
        // Unlike the branches below, this path leaves the stored velocity state untouched.
        if (expectedSpeed <= 0) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        double minExpected = cfg.getDouble(SECTION, "minVelocity", 0.10);
        // Knockback weaker than minVelocity is dropped, so tiny pushes never produce a ratio.
        if (expectedSpeed < minExpected) {
            data.clearVelocityVerify();
            return;
        }

        int teleportExempt = cfg.speed().teleportExemptMillis();
        if (data.isMovementExempt(teleportExempt) || data.isInLiquid() || data.isOnClimbable()
                || data.isGliding()) {
            data.clearVelocityVerify();
            return;
        }

        // Track this packet's horizontal movement in the knockback direction.
        if (type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION) {
            double dx = data.getX() - data.getLastX();
            double dz = data.getZ() - data.getLastZ();
            // Moving 0.3 along x with direction (1, 0) gives 0.3; moving against the push gives a
            // negative value that never replaces the best.
            double deltaCosProjection = dx * data.getVelocityDirX() + dz * data.getVelocityDirZ();
            if (deltaCosProjection > data.getVelocityBestProj()) {
                data.setVelocityBestProj(deltaCosProjection);
            }
        }

        // Wait until the configured window after arming has passed before judging.
        long windowMs = cfg.getInt(SECTION, "windowMillis", 200);
        // Until then packets only update the best projection; with 200 ms, every position packet
        // in the first 200 ms after arming counts.
        if (System.currentTimeMillis() - data.getVelocityArmMillis() < windowMs) return;

        double best = data.getVelocityBestProj();
        // Example: expected 0.40 and best 0.10 give 0.25, below the 0.33 default, so the buffer
        // grows.
        double ratio = best / expectedSpeed;
        double minRatio = cfg.getDouble(SECTION, "minRatio", 0.33);
        int threshold = cfg.getInt(SECTION, "buffer", 2);
        boolean debug = cfg.getBoolean(SECTION, "debug", false);
        data.clearVelocityVerify();

        if (debug) plugin.getLogger().info(String.format("[AntiKnockback] expected=%.3f best=%.3f ratio=%.2f minRatio=%.2f bypass=%b",
                expectedSpeed, best, ratio, minRatio, data.isBypass()));

        if (ratio < minRatio) {
            buffer += 1.0;
            if (buffer >= threshold) {
                fail(String.format("took %.0f%% of knockback (best=%.3f expected=%.3f)",
                        ratio * 100, best, expectedSpeed));
                buffer = Math.max(0, buffer - 1.0);
            }
        } else {
            buffer = Math.max(0, buffer - 1.0);
        }
    }

    /**
     * PLAYER_FLYING carries no position, so it only advances timing.
     */
    private boolean isFlying(PacketTypeCommon type) {
        return type == PacketType.Play.Client.PLAYER_FLYING
                || type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION
                || type == PacketType.Play.Client.PLAYER_ROTATION;
    }
}
