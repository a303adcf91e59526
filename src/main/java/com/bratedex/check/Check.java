package com.bratedex.check;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.player.PlayerData;

import java.util.Locale;

/**
 * Base class every detection extends. Subclasses implement {@link #onPacket}, decide
 * whether a sample is a violation, and call {@link #fail(String)} to record it. Thresholds
 * are read from the detection config so server owners can tune behaviour without a rebuild.
 */
public abstract class Check {

    protected final PlayerData data;
    private final String name;
    private final CheckType type;

    protected Check(PlayerData data, String name, CheckType type) {
        this.data = data;
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public CheckType getType() {
        return type;
    }

    /** Handles an inbound packet; does nothing by default. */
    public void onPacket(PacketReceiveEvent event) {
    }

    /** Record a violation: increments the counter, alerts staff, and applies this
     *  check's configured action. */
    protected void fail(String details) {
        // record() returns false for bypassed players, so they get no violation, alert, setback or
        // punishment.
        if (!record(details)) {
            return;
        }
        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        // Lower-casing with Locale.ROOT lets "Kick" or "BAN" in the config match the cases below
        // whatever the server's default locale.
        String action = plugin.getDetectionConfig()
                .getString(name, "action", "alert").toLowerCase(Locale.ROOT);
        boolean movement = (type == CheckType.MOVEMENT);
        // "alert", and any unrecognised action, falls to default, so the violation and staff alert
        // from record() are the only effects.
        switch (action) {
            case "flag":
            case "kick":
            case "ban":
            case "punish":
                // Only MOVEMENT checks request setbacks, so a non-movement check set to "setback"
                // does nothing beyond the alert.
                if (movement) {
                    plugin.getSetbackManager().requestSetback(data, name);
                }
                plugin.getPunishmentManager().onFlag(data, name);
                break;
            case "setback":
                if (movement) {
                    plugin.getSetbackManager().requestSetback(data, name);
                }
                break;
            default:
                break;
        }
    }

    /** Adds a violation and alerts staff unless the player is bypassed.
     *  Returns false for bypassed players, true otherwise. */
    private boolean record(String details) {
        if (data.isBypass()) return false;
        double vl = data.getViolationManager().addViolation(this);
        AntiCheatPlugin.getInstance().getAlertManager().alert(data, name, details, vl);
        return true;
    }
}
