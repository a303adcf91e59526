/*
 * Flags a player who is in liquid and moves sideways while their Y stays almost constant. Being
 * exempt, climbing, swimming, submerged, out of liquid or server-grounded decays the buffer by one
 * and returns. Low TPS or a long packet gap returns without touching the buffer. Each
 * level-and-moving position packet adds one, any other packet decays it, and reaching the
 * configured count fails and subtracts two.
 */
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
 * Detects walking on water/lava by remaining level (no sinking) while horizontally
 * moving while in a liquid block.
 */
public class JesusCheck extends Check {

    private static final String SECTION = "Jesus";
    private double buffer;

    public JesusCheck(PlayerData data) {
        super(data, SECTION, CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean positionPacket = type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION;
        if (!positionPacket) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        int teleportExempt = cfg.speed().teleportExemptMillis();

        if (data.isMovementExempt(teleportExempt) || data.isOnClimbable()) {
            buffer = Math.max(0, buffer - 1);
            return;
        }
        // Genuinely swimming/submerged — normal movement.
        if (data.isSwimming() || data.isSubmerged()) {
            buffer = Math.max(0, buffer - 1);
            return;
        }
        // Not in liquid → not our concern.
        if (!data.isInLiquid()) {
            buffer = Math.max(0, buffer - 1);
            return;
        }
        if (data.isServerOnGround()) {
            buffer = Math.max(0, buffer - 1);
            return;
        }

        double minTps = cfg.getDouble(SECTION, "minTps", 18.0);
        int maxPacketGap = cfg.getInt(SECTION, "maxPacketGapMillis", 80);
        boolean reliable = plugin.getServerTps() >= minTps && data.getLastMovePacketGap() <= maxPacketGap;
        if (!reliable) return;

        // All three deltas are taken against PlayerData's previous position, so they cover one
        // position packet.
        double dx = data.getX() - data.getLastX();
        double dy = data.getY() - data.getLastY();
        double dz = data.getZ() - data.getLastZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);

        double moveEpsilon = cfg.getDouble(SECTION, "moveEpsilon", 0.05);
        double sinkEpsilon = cfg.getDouble(SECTION, "sinkEpsilon", 0.02);
        int buffNeeded = cfg.getInt(SECTION, "buffer", 5);

        // The absolute value means a small rise counts as level as well as a small sink; with
        // sinkEpsilon 0.02, a dy of -0.01 is level and -0.03 is not.
        boolean stayingLevel = Math.abs(dy) < sinkEpsilon;
        // Example: dx 0.2 and dz 0.1 give a horizontal speed of about 0.224, above the default
        // 0.05.
        boolean moving = horizontal > moveEpsilon;

        if (stayingLevel && moving) {
            buffer++;
            // With the default of 5, five level moving packets in a row fail and leave the buffer
            // at 3.
            if (buffer >= buffNeeded) {
                fail(String.format("onLiquid dy=%.4f h=%.3f", dy, horizontal));
                buffer = Math.max(0, buffer - 2);
            }
        } else {
            buffer = Math.max(0, buffer - 1);
        }
    }
}
