/*
 * Flags a player whose upward Y change on a single position packet exceeds a configured cap while
 * the server has them on a climbable block. Each position packet either adds one to a shared
 * buffer when it is over the cap, or subtracts one when the player is off a climbable, exempt,
 * jump boosted, under velocity or under the cap. When the buffer reaches the configured count,
 * fail() fires and the buffer drops by two. Packets that arrive under low TPS or after a long
 * packet gap are skipped with the buffer left as it is.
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
 * Detects ladder/vine climbing faster than the walk-up cap. Requires no recent velocity, no jump boost,
 * stable packets, and the player flagged as on a climbable block.
 */
public class FastClimbCheck extends Check {

    private static final String SECTION = "FastClimb";
    private double buffer;

    public FastClimbCheck(PlayerData data) {
        super(data, SECTION, CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean positionPacket = type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION;
        if (!positionPacket) return;

        if (!data.isOnClimbable()) {
            buffer = Math.max(0, buffer - 1);
            return;
        }

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        long now = System.currentTimeMillis();

        if (data.isMovementExempt(cfg.speed().teleportExemptMillis())) {
            buffer = Math.max(0, buffer - 1);
            return;
        }
        // Any jump boost amplifier of zero or more skips the check, because boosted jumps can rise
        // faster than the cap.
        if (data.getJumpAmplifier() >= 0) {
            buffer = Math.max(0, buffer - 1);
            return;
        }
        // The > 0 guard treats a zero timestamp as no velocity recorded; otherwise any velocity
        // within the last 1000 ms exempts.
        if (data.getLastVelocityMillis() > 0 && now - data.getLastVelocityMillis() < 1000L) {
            buffer = Math.max(0, buffer - 1);
            return;
        }

        double minTps = cfg.getDouble(SECTION, "minTps", 18.0);
        int maxPacketGap = cfg.getInt(SECTION, "maxPacketGapMillis", 80);
        boolean reliable = plugin.getServerTps() >= minTps && data.getLastMovePacketGap() <= maxPacketGap;
        if (!reliable) return;

        // The rise is measured between PlayerData's previous and current tracked Y, so it covers
        // one position packet.
        double dy = data.getY() - data.getLastY();
        double cap = cfg.getDouble(SECTION, "cap", 0.24);
        int buffNeeded = cfg.getInt(SECTION, "buffer", 3);
        boolean debug = cfg.getBoolean(SECTION, "debug", false);

        if (debug && dy > 0.12) {
            plugin.getLogger().info(String.format("[FastClimb] dy=%.3f cap=%.3f buffer=%.1f", dy, cap, buffer));
        }

        if (dy > cap) {
            buffer++;
            if (buffer >= buffNeeded) {
                fail(String.format("climb dy=%.3f cap=%.3f", dy, cap));
                // Example with buffer 3: three over-cap packets take the buffer from 0 to 3 and
                // fail, it falls to 1, and two more over-cap packets fail again.
                buffer = Math.max(0, buffer - 2);
            }
        } else {
            buffer = Math.max(0, buffer - 1);
        }
    }
}
