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
 * NoSlow: moving at full speed while using an item (eating, drawing a bow,
 * blocking with a shield), which normally applies a slowdown.
 *
 * <p>Only flags GROUND movement above the slow cap while an item is in use,
 * and only when the server is healthy (TPS + reliable packet gap), so normal
 * motion and brief gaps can't trip it.</p>
 */
public class NoSlowCheck extends Check {

    private static final String SECTION = "NoSlow";

    private double buffer;

    public NoSlowCheck(PlayerData data) {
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
        // Reuses the Speed section's teleport exemption window rather than a NoSlow-specific one.
        int exemptMs = cfg.speed().teleportExemptMillis();

        // Only meaningful while using an item on solid ground. Decay the
        // buffer otherwise.
        if (!data.isUsingItem() || data.isMovementExempt(exemptMs) || !data.isServerOnGround()) {
            // Decays by one per skipped movement packet, never below zero.
            buffer = Math.max(0, buffer - 1);
            return;
        }

        // TPS / packet-gap reliability gate.
        boolean reliable = plugin.getServerTps() >= cfg.getDouble(SECTION, "minTps", 18.0)
                && data.getLastMovePacketGap() <= cfg.getInt(SECTION, "maxPacketGapMillis", 80);
        if (!reliable) {
            // An unreliable sample leaves the buffer untouched: it neither counts toward a flag
            // nor decays it.
            return;
        }

        double dx = data.getX() - data.getLastX();
        double dz = data.getZ() - data.getLastZ();
        // Horizontal distance only. For example, dx = 0.1 and dz = 0.1 give about 0.141, which is
        // over the default cap of 0.12.
        double speed = Math.sqrt(dx * dx + dz * dz);

        double cap = cfg.getDouble(SECTION, "cap", 0.12);
        int bufferMax = cfg.getInt(SECTION, "buffer", 5);

        if (cfg.getBoolean(SECTION, "debug", false)) {
            plugin.getLogger().info(String.format("[NoSlow] speed=%.4f cap=%.3f using=%b",
                    speed, cap, data.isUsingItem()));
        }

        if (speed > cap) {
            if (++buffer >= bufferMax) {
                fail(String.format("moving while using item speed=%.3f cap=%.3f", speed, cap));
                // Drops by 2 after a flag. With the default buffer of 5 it sits at 3, so two more
                // overspeed packets flag again.
                buffer = Math.max(0, buffer - 2);
            }
        } else {
            buffer = Math.max(0, buffer - 1);
        }
    }
}
