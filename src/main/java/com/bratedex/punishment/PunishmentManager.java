/*
 * Turns each flag into an escalating penalty: onFlag raises the player's persisted flag count,
 * decides under a lock on that record whether a kick or ban is due, and then hands the chosen
 * action to kick or ban. Those two run their Bukkit work on the main thread through runSync. The
 * counters live in the PlayerRecord held by the persistence manager and are shared with reset,
 * which zeroes them. Thresholds and message templates are read from the config on every flag, so
 * edited values apply to the next flag.
 */
package com.bratedex.punishment;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.config.DetectionConfig;
import com.bratedex.persistence.PlayerRecord;
import com.bratedex.player.PlayerData;

import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Escalating punishment (kick, ban).
 *
 * <p>Counts flags per player and kicks or bans once the thresholds in the
 * {@code Punishments} section are reached. Messages support the
 * {@code <check>}, {@code <kick>}, {@code <player>} and {@code <reason>}
 * placeholders.
 */
public class PunishmentManager {

    private static final String SECTION = "Punishments";

    private final AntiCheatPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();

    public PunishmentManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A threshold of zero or less switches its rule off: banAfterFlags 0, the default, disables
     * flag-count bans, and kickAfterFlags 0 disables kicks and therefore kick-count bans too.
     */
    public void onFlag(PlayerData data, String checkName) {
        DetectionConfig cfg = plugin.getDetectionConfig();
        if (!cfg.getBoolean(SECTION, "enabled", true)) return;

        UUID uuid = data.getUuid();
        int kickAfterFlags = cfg.getInt(SECTION, "kickAfterFlags", 10);
        int banAfterFlags = cfg.getInt(SECTION, "banAfterFlags", 0);
        int banAfterKicks = cfg.getInt(SECTION, "banAfterKicks", 3);

        PlayerRecord rec = plugin.getPersistenceManager().getOrCreate(uuid);
        final int action; // 0 = none, 1 = kick, 2 = ban
        final int kickNumber;

        // Locking on the record makes the increment and the decision one step when flags for the
        // same player arrive from several threads; only the decision is made inside the lock, and
        // the Bukkit calls happen after it.
        synchronized (rec) {
            rec.flags++;
            if (banAfterFlags > 0 && rec.flags >= banAfterFlags) {
                action = 2;
                kickNumber = 0;
            } else {
                // With kickAfterFlags 10, flag 10 gives dueKicks 1 while kicks is 0, so kick 1 is
                // issued; flags 11 to 19 leave dueKicks at 1 and do nothing; flag 20 brings kick
                // 2. At most one kick is added per flag.
                int dueKicks = kickAfterFlags > 0 ? rec.flags / kickAfterFlags : 0;
                if (rec.kicks < dueKicks) {
                    rec.kicks++;
                    // With banAfterKicks 3, the third due kick turns into a ban instead;
                    // kickNumber stays 0 because ban takes no kick number.
                    if (banAfterKicks > 0 && rec.kicks >= banAfterKicks) {
                        action = 2;
                        kickNumber = 0;
                    } else {
                        action = 1;
                        kickNumber = rec.kicks;
                    }
                } else {
                    action = 0;
                    kickNumber = 0;
                }
            }
        }

        // Flags still arriving after her ban in this session do not ban her again.
        if (action == 2 && data.markBanIssued()) {
            ban(uuid, checkName, cfg);
        } else if (action == 1) {
            kick(uuid, checkName, kickNumber, cfg);
        }
    }

    // ---------------------------------------------------------------------
    // Kick / ban
    // ---------------------------------------------------------------------

    private void kick(UUID uuid, String checkName, int kickNumber, DetectionConfig cfg) {
        // Placeholders are filled before scheduling, so the task captures a finished MiniMessage
        // string that is only deserialised when the player is kicked.
        String template = cfg.getString(SECTION, "kickMessage",
            "<red>[Talon]</red> <gray>Kicked for suspicious activity (<check>).</gray>");
        String resolved = template
            .replace("<check>", checkName)
            .replace("<kick>", String.valueOf(kickNumber));

        runSync(() -> {
            Player p = Bukkit.getPlayer(uuid);
            // The player may have left before the task runs; then nothing is kicked or broadcast.
            if (p == null || !p.isOnline()) return;
            // The name is read before the kick so the broadcast can still use it.
            String name = p.getName();
            p.kick(mm.deserialize(resolved));
            broadcastPunishment(cfg, "broadcastKickMessage", name,
                "<gray><player> was kicked by <gradient:#ff3b47:#ffffff>Talon AntiCheat</gradient>.</gray>");
        });
    }

    private void ban(UUID uuid, String checkName, DetectionConfig cfg) {
        String reason = cfg.getString(SECTION, "banReason",
            "Cheating detected by Talon AntiCheat (<check>).")
            .replace("<check>", checkName);
        String cmdTemplate = cfg.getString(SECTION, "banCommand", "ban <player> <reason>");
        String kickMsg = cfg.getString(SECTION, "banKickMessage",
            "<red>[Talon]</red> <gray>You have been banned.</gray>");

        runSync(() -> {
            Player p = Bukkit.getPlayer(uuid);
            // An offline player falls back to the UUID string, so the command and the evidence log
            // still get an identifier.
            String name = (p != null) ? p.getName() : uuid.toString();

            // Reason is substituted after player, so a <player> written inside the reason text
            // stays literal.
            String command = cmdTemplate.replace("<player>", name).replace("<reason>", reason);
            // The command runs as the console sender, before evidence is written and before the
            // player is kicked.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);

            plugin.getEvidenceLogger().writeBanEvidence(name, reason, checkName);

            if (p != null && p.isOnline()) {
                p.kick(mm.deserialize(kickMsg));
            }
            broadcastPunishment(cfg, "broadcastBanMessage", name,
                "<gray><player> was banned by <gradient:#ff3b47:#ffffff>Talon AntiCheat</gradient>.</gray>");
        });
    }

    private void broadcastPunishment(DetectionConfig cfg, String key, String name, String def) {
        // One broadcast switch governs both kick and ban announcements; each message key falls
        // back to its own default.
        if (!cfg.getBoolean(SECTION, "broadcast", true)) return;
        String msg = cfg.getString(SECTION, key, def).replace("<player>", name);
        Bukkit.broadcast(mm.deserialize(msg));
    }

    private void runSync(Runnable r) {
        // Called on the main thread the task runs at once; from any other thread it is queued with
        // the scheduler, since these player and command calls are made on the main thread.
        if (Bukkit.isPrimaryThread()) r.run();
        else Bukkit.getScheduler().runTask(plugin, r);
    }

    /**
     * get is used rather than getOrCreate, so resetting a player without a record does nothing;
     * the lock is the same one onFlag takes.
     */
    public void reset(UUID uuid) {
        PlayerRecord rec = plugin.getPersistenceManager().get(uuid);
        if (rec != null) {
            synchronized (rec) { rec.flags = 0; rec.kicks = 0; }
        }
    }
}
