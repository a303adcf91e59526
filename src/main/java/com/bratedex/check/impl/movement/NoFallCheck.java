package com.bratedex.check.impl.movement;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.DetectionConfig;
import com.bratedex.player.PlayerData;

/**
 * Detects "no-fall": a landing that should have caused fall damage, but the player took none.
 * This check is a target that {@link NoFallTracker} reports into via
 * {@link #reportEvasion(double)}; the tracker itself never calls fail() or adds buffer.
 */
public class NoFallCheck extends Check {

    /**
     * Decays only after a fail, never between reports.
     */
    private double buffer;

    public NoFallCheck(PlayerData data) {
        super(data, "NoFall", CheckType.MOVEMENT);
    }

    /**
     * Called by {@link NoFallTracker} once a landing from {@code fallDistance}
     * produced no fall damage. Runs it through the same buffer handling
     * as the packet-based checks.
     */
    public void reportEvasion(double fallDistance) {
        DetectionConfig cfg = AntiCheatPlugin.getInstance().getDetectionConfig();
        // With the default of 1, every report fails; the buffer then clamps back to 0.
        int buffNeeded = cfg.getInt("NoFall", "buffer", 1);
        buffer++;
        if (buffer >= buffNeeded) {
            fail(String.format("fall-damage evaded fallDist=%.2f (no damage taken)", fallDistance));
            buffer = Math.max(0, buffer - 2);
        }
    }
}
