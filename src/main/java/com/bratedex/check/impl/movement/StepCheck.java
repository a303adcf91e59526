package com.bratedex.check.impl.movement;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.DetectionConfig;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.bratedex.player.PlayerData;

/**
 * Detects Step hacks: a vertical rise larger than the configured maximum
 * step height between two samples that were both on the ground.
 *
 * <p>The ground state used is the server-side one, and the rise is
 * {@code data.getY() - data.getLastY()}.</p>
 */
public class StepCheck extends Check {

    private static final String SECTION = "Step";

    private boolean lastGround = true;
    private double buffer;

    public StepCheck(PlayerData data) {
        super(data, SECTION, CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean movement = type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION;
        if (!movement) {
            return;
        }

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        int exemptMs = cfg.speed().teleportExemptMillis();

        if (data.isMovementExempt(exemptMs) || data.isInLiquid()
                || data.isOnClimbable() || data.getLevitationAmplifier() >= 0) {
            // Skipped samples still refresh lastGround, so the next comparison is against the
            // current state rather than an old one.
            lastGround = data.isServerOnGround();
            buffer = Math.max(0, buffer - 1);
            return;
        }

        // TPS / packet-gap reliability gate — a stale or phantom Y delta
        // otherwise shows up as a Step.
        boolean reliable = plugin.getServerTps() >= cfg.getDouble(SECTION, "minTps", 18.0)
                && data.getLastMovePacketGap() <= cfg.getInt(SECTION, "maxPacketGapMillis", 80);
        if (!reliable) {
            // Unlike the exempt path, the buffer is left untouched here. Only lastGround is
            // refreshed.
            lastGround = data.isServerOnGround();
            return;
        }

        boolean serverGround = data.isServerOnGround();
        double dy = data.getY() - data.getLastY();

        double maxStep = cfg.getDouble(SECTION, "maxStep", 0.7);
        // The default of 1 means a single oversized ground-to-ground rise flags immediately.
        int bufferMax = cfg.getInt(SECTION, "buffer", 1);

        if (cfg.getBoolean(SECTION, "debug", false)) {
            plugin.getLogger().info(String.format(
                    "[Step] dy=%.3f maxStep=%.2f lastGround=%b serverGround=%b",
                    dy, maxStep, lastGround, serverGround));
        }

        // Both samples must be on the ground.
        if (lastGround && serverGround && dy > maxStep) {
            buffer++;
            if (buffer >= bufferMax) {
                fail(String.format("stepped dy=%.3f maxStep=%.2f", dy, maxStep));
                // With the default buffer of 1, this always returns the buffer to zero.
                buffer = Math.max(0, buffer - 2);
            }
        } else {
            buffer = Math.max(0, buffer - 1);
        }

        // Updated after the comparison, so the next packet tests against this sample's ground
        // state.
        lastGround = serverGround;
    }
}
