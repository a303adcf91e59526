package com.bratedex.check.impl.movement;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.DetectionConfig;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.player.PlayerData;

/**
 * Flags bridging: placing a block below the player's feet <em>while moving</em>
 * over air, the hallmark of Scaffold. Fed externally through {@link #report}.
 */
public class ScaffoldCheck extends Check {

    private static final String SECTION = "Scaffold";

    private double buffer;

    public ScaffoldCheck(PlayerData data) {
        super(data, SECTION, CheckType.INTERACTION);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        // Driven externally via report().
    }

    /**
     * @param belowFeet the placement is below the player's feet.
     * @param moving    the player is moving.
     * @param overAir   the player is over air.
     * @param blockType block type placed (for the message).
     */
    public void report(boolean belowFeet, boolean moving, boolean overAir, String blockType) {
        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        int bufferMax = cfg.getInt(SECTION, "buffer", 4);

        // All three conditions must hold. A placement missing any one of them decays the buffer
        // instead.
        boolean suspicious = belowFeet && moving && overAir;

        if (cfg.getBoolean(SECTION, "debug", false)) {
            plugin.getLogger().info(String.format(
                    "[Scaffold] belowFeet=%b moving=%b overAir=%b bridge=%b buffer=%.1f block=%s",
                    belowFeet, moving, overAir, suspicious, buffer, blockType));
        }

        if (suspicious) {
            if (++buffer >= bufferMax) {
                fail(String.format("bridging: placed %s below/behind while moving", blockType));
                // After a flag the buffer drops by only 1. With the default of 4 it sits at 3, so
                // each further suspicious placement flags again until a clean one decays it.
                buffer = Math.max(0, buffer - 1);
            }
        } else {
            buffer = Math.max(0, buffer - 1);
        }
    }
}
