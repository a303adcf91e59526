/*
 * Judges one finished consumable reported by a caller: a positive use time below minUseMillis
 * calls fail at once, with no buffer or decay.
 */
package com.bratedex.check.impl.combat;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.DetectionConfig;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.player.PlayerData;

/**
 * Flags consumables finished faster than minUseMillis (default 1400).
 */
public class FastUseCheck extends Check {

    private static final String SECTION = "FastUse";

    public FastUseCheck(PlayerData data) {
        super(data, SECTION, CheckType.INTERACTION);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        // Driven by report() rather than by packets.
    }

    /**
     * item appears only in the debug and failure text.
     */
    public void report(long useMillis, String item) {
        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        long min = cfg.getInt(SECTION, "minUseMillis", 1400);
        if (cfg.getBoolean(SECTION, "debug", false))
            plugin.getLogger().info(String.format("[FastUse] %s consumed in %dms (min=%dms)",
                    item, useMillis, min));
        // With the default, a 900 ms use flags while 1400 ms or more passes; zero or negative
        // times are never judged.
        if (useMillis > 0 && useMillis < min) {
            fail(String.format("consumed %s in %dms (< %dms)", item, useMillis, min));
        }
    }
}
