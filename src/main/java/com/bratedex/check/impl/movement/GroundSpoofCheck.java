/*
 * Flags a player whose client reports being on the ground while the server-side ground state says
 * otherwise, on position and flying packets. Each mismatch adds one to a buffer and each agreeing
 * packet subtracts one. At the threshold, fail() fires and the buffer drops by two, and a movement
 * exemption clears it outright.
 */
package com.bratedex.check.impl.movement;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.bratedex.player.PlayerData;

/**
 * Detects clients sending onGround=true without standing on a supporting server block.
 */
public class GroundSpoofCheck extends Check {

    private double buffer;

    public GroundSpoofCheck(PlayerData data) {
        super(data, "GroundSpoof", CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean supported = type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION
                || type == PacketType.Play.Client.PLAYER_FLYING;
        if (!supported) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        // The enable flag is read from the "Ground" section, while debug and buffer come from
        // "GroundSpoof".
        if (!plugin.getDetectionConfig().getBoolean("Ground", "enabled", true)) return;

        int teleportExempt = plugin.getDetectionConfig().speed().teleportExemptMillis();
        if (data.isMovementExempt(teleportExempt)) {
            // Unlike the one-point decays, an exemption sets the buffer straight to zero.
            buffer = 0;
            return;
        }

        boolean clientGround = data.isOnGround();
        boolean serverGround = data.isServerOnGround();
        boolean debug = plugin.getDetectionConfig().getBoolean("GroundSpoof", "debug", false);

        // Only client true with server false counts; the reverse mismatch decays. Example with
        // threshold 5: five mismatches in a row fail and leave the buffer at 3.
        if (clientGround && !serverGround) {
            buffer++;
            int threshold = plugin.getDetectionConfig().getInt("GroundSpoof", "buffer", 5);
            if (debug) {
                plugin.getLogger().info(String.format("[GroundSpoof] clientGround=true serverGround=false buffer=%.1f/%d", buffer, threshold));
            }
            if (buffer >= threshold) {
                fail("client onGround=true but no supporting block detected");
                buffer = Math.max(0, buffer - 2);
            }
        } else {
            buffer = Math.max(0, buffer - 1);
        }
    }
}
