/*
 * Scores ATTACK packets by whether PlayerData reports an item in use at that moment, raising a
 * buffer for each such attack and easing it down on clean hits; fail fires once the buffer reaches
 * the configured count.
 */
package com.bratedex.check.impl.combat;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.DetectionConfig;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.player.PlayerData;

/**
 * Flags attacks sent while the player is using an item (e.g. a raised shield).
 */
public class AutoBlockCheck extends Check {

    private static final String SECTION = "AutoBlock";

    /**
     * Example with threshold 3: three attacks with an item in use flag, leaving 2, so one more
     * flags again; two clean hits cancel one bad one.
     */
    private double buffer;

    public AutoBlockCheck(PlayerData data) {
        super(data, SECTION, CheckType.COMBAT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        if (event.getPacketType() != PacketType.Play.Client.ATTACK) {
            return;
        }

        if (!data.isUsingItem()) {
            // Clean hit, decay slowly.
            buffer = Math.max(0, buffer - 0.5);
            return;
        }

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        int threshold = cfg.getInt(SECTION, "buffer", 3);
        boolean debug = cfg.getBoolean(SECTION, "debug", false);

        // Prints buffer + 1 because the increment happens on the next line.
        if (debug) plugin.getLogger().info(String.format("[AutoBlock] attack while hand raised buffer=%.1f/%d", buffer + 1, threshold));
        buffer += 1.0;
        if (buffer >= threshold) {
            fail("attacked while item-use/shield raised");
            buffer = Math.max(0, buffer - 1.0);
        }
    }
}
