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
 * Flags climbing walls without being on a climbable block — the hallmark of
 * Spider/wall-climb clients.
 *
 * <p>Accumulates upward displacement while the player is in the air and
 * against a wall, and flags once it exceeds the configured maximum.</p>
 */
public class SpiderCheck extends Check {

    private static final String SECTION = "Spider";

    private double rise;

    public SpiderCheck(PlayerData data) {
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
        long now = System.currentTimeMillis();

        // Only meaningful in the air without climbables, liquid, gliding,
        // jump boost, exemption or recent velocity.
        if (data.isServerOnGround() || data.isOnClimbable() || data.isInLiquid()
                || data.isGliding() || data.getJumpAmplifier() >= 0
                || data.isMovementExempt(cfg.speed().teleportExemptMillis())
                || (data.getLastVelocityMillis() > 0 && now - data.getLastVelocityMillis() < 1500)) {
            // Any skipped sample discards the accumulated climb.
            rise = 0;
            return;
        }

        double dy = data.getY() - data.getLastY();
        // Only accumulate while pressed against a wall and rising. Falling or
        // standing still (dy <= 0) clears the accumulator.
        if (data.isAgainstWall() && dy > 0) {
            rise += dy;

            double maxRise = cfg.getDouble(SECTION, "maxRise", 1.5);

            if (cfg.getBoolean(SECTION, "debug", false)) {
                plugin.getLogger().info(String.format("[Spider] rise=%.3f dy=%.3f max=%.3f", rise, dy, maxRise));
            }

            // Example: four wall-side rises of 0.4 total 1.6, which exceeds the default 1.5 and
            // flags.
            if (rise > maxRise) {
                fail(String.format("climbed %.2f up a wall (no ladder/jump)", rise));
                // Starts over after a flag, so continued climbing must exceed maxRise again.
                rise = 0;
            }
        } else if (dy <= 0) {
            rise = 0;
        }
    }
}
