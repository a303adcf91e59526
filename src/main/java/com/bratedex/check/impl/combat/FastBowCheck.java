/*
 * Judges a single bow release reported from outside the packet path: a shot at or above fullForce
 * whose draw time is positive but under minDrawMillis calls fail immediately, with no buffer.
 */
package com.bratedex.check.impl.combat;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.DetectionConfig;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.player.PlayerData;

/**
 * Flags bow shots released with at least fullForce (default 0.85) after a draw time shorter
 * than minDrawMillis (default 600).
 */
public class FastBowCheck extends Check {

    private static final String SECTION = "FastBow";

    public FastBowCheck(PlayerData data) {
        super(data, SECTION, CheckType.INTERACTION);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        // Driven by report() rather than by packets.
    }

    /**
     * drawMillis is the measured draw time and force the release strength, compared against
     * thresholds re-read from config on each call.
     */
    public void report(long drawMillis, float force) {
        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        double fullForce = cfg.getDouble(SECTION, "fullForce", 0.85);
        long minMillis = cfg.getInt(SECTION, "minDrawMillis", 600);
        if (cfg.getBoolean(SECTION, "debug", false))
            plugin.getLogger()
                    .info(String.format("[FastBow] force=%.2f draw=%dms (fullForce=%.2f minDraw=%dms)",
                            force, drawMillis, fullForce, minMillis));
        // Example with defaults: force 1.0 drawn in 300 ms flags; force 0.80 never does whatever
        // the time; a draw time of 0 or less is ignored.
        if (force >= fullForce && drawMillis > 0 && drawMillis < minMillis) {
            fail(String.format("force=%.2f drawn in %dms (< %dms)",
                    force, drawMillis, minMillis));
        }
    }
}
