/*
 * Routes the admin command: the sender's permission is checked first, then args[0] is matched
 * case-insensitively against each subcommand together with a required argument count, and anything
 * unmatched falls back to the help listing. The flags and flagsreset branches turn a player name
 * into a UUID, then read or clear persisted flag/kick counters and live per-check violation
 * levels. Tab completion suggests subcommand names, and online player names for the two
 * player-taking subcommands. Every branch returns true, so the platform never prints its own usage
 * text.
 */
package com.bratedex.command;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.persistence.PlayerRecord;
import com.bratedex.player.PlayerData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles every anticheat subcommand:
 *
 * <ul>
 *   <li>{@code help} — show usage</li>
 *   <li>{@code flags <player>} — show a player's flag/kick counters and live violation levels</li>
 *   <li>{@code flagsreset <player>} — clear all violation state for a player</li>
 *   <li>{@code settings} — open the in-game settings GUI (players only)</li>
 *   <li>{@code reload} — reload detections.json</li>
 *   <li>{@code tpto <player>} — teleport to an online player (not tab-completed)</li>
 * </ul>
 */
public class AntiCheatCommand implements CommandExecutor, TabCompleter {

    /**
     * MiniMessage markup prepended to most replies; it is concatenated before deserialize, so its
     * tags are parsed together with each message.
     */
    private static final String PREFIX =
            "<dark_gray>[<gradient:#ff3b47:#ffffff>Talon</gradient>]</dark_gray> ";

    /**
     * Drives first-argument tab completion only; tpto is handled by onCommand but never suggested
     * because it is absent here.
     */
    private static final List<String> SUBCOMMANDS =
            List.of("help", "flags", "flagsreset", "settings", "reload");
    /**
     * Subcommands whose second argument completes to online player names; compared against the
     * lowercased first argument.
     */
    private static final List<String> PLAYER_ARG =
            List.of("flags", "flagsreset");

    private final AntiCheatPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();

    public AntiCheatCommand(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before every branch, including help, so a sender without the permission sees
        // only this denial.
        if (!sender.hasPermission("talon.admin")) {
            sender.sendMessage(mm.deserialize(PREFIX + "<red>You don't have permission to use that.</red>"));
            return true;
        }

        // No args or "help" -> help
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, label);
            return true;
        }

        // tpto <player> -> teleport sender to target
        if (args.length == 2 && args[0].equalsIgnoreCase("tpto")) {
            // Reached only with exactly two arguments; "tpto" with a third argument falls through
            // to help instead.
            if (!(sender instanceof Player self)) {
                sender.sendMessage("Only players can teleport.");
                return true;
            }
            // Exact-name lookup over online players; null means the target has left since the name
            // was typed.
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                sender.sendMessage(mm.deserialize(PREFIX + "<gray>" + args[1] + " is no longer online.</gray>"));
                return true;
            }
            self.teleport(target.getLocation());
            sender.sendMessage(mm.deserialize(PREFIX + "<gray>Teleported to <white>"
                    + target.getName() + "</white>.</gray>"));
            return true;
        }

        // settings -> open the settings GUI (players only)
        if (args.length == 1 && args[0].equalsIgnoreCase("settings")) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(mm.deserialize(PREFIX + "<red>Only players can open the settings GUI.</red>"));
                return true;
            }
            plugin.getSettingsGui().openHome(player);
            return true;
        }

        // reload -> reload detections.json
        if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
            plugin.getDetectionConfig().load();
            sender.sendMessage(mm.deserialize(PREFIX + "<gray>AntiCheat reloaded.</gray>"));
            return true;
        }

        // flags <player>
        if (args.length >= 2 && args[0].equalsIgnoreCase("flags")) {
            // The name is resolved by the offline-player lookup rather than the online list, so
            // offline players can be inspected; a missing persisted record reads as 0 flags and 0
            // kicks.
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            UUID uuid = target.getUniqueId();
            PlayerRecord rec = plugin.getPersistenceManager().get(uuid);
            int flags = rec != null ? rec.flags : 0;
            int kicks = rec != null ? rec.kicks : 0;
            sender.sendMessage(mm.deserialize(PREFIX + "<white>" + args[1]
                    + "</white> <gray>—</gray> <gray>flags <yellow>" + flags
                    + "</yellow>, kicks <yellow>" + kicks + "</yellow></gray>"));

            // Live violation levels exist only where the player-data manager holds an entry for
            // this UUID; a null result is reported as offline.
            PlayerData data = plugin.getPlayerDataManager().get(uuid);
            if (data == null) {
                sender.sendMessage(mm.deserialize("<dark_gray>  (offline — no live violation levels)</dark_gray>"));
            } else {
                boolean any = false;
                // Only checks with a positive level are printed, and any records whether one was,
                // so an all-zero player gets one summary line; e.g. levels 0 and 2.35 print just
                // "vl=2.4".
                for (Check c : data.getChecks()) {
                    double vl = data.getViolationManager().getViolations(c.getName());
                    if (vl > 0) {
                        sender.sendMessage(mm.deserialize("<dark_gray>  " + c.getName() + " vl="
                                + String.format("%.1f", vl) + "</dark_gray>"));
                        any = true;
                    }
                }
                if (!any) {
                    sender.sendMessage(mm.deserialize("<dark_gray>  (online — all violation levels at 0)</dark_gray>"));
                }
            }
            return true;
        }

        // flagsreset <player>
        if (args.length >= 2 && args[0].equalsIgnoreCase("flagsreset")) {
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            UUID uuid = target.getUniqueId();
            // Clears punishment state, the persisted record and, if present, the live violations,
            // then saves so the cleared record also reaches disk.
            plugin.getPunishmentManager().reset(uuid);
            plugin.getPersistenceManager().clear(uuid);
            PlayerData data = plugin.getPlayerDataManager().get(uuid);
            if (data != null) data.getViolationManager().clear();
            plugin.getPersistenceManager().save();
            sender.sendMessage(mm.deserialize(PREFIX + "<gray>Cleared all violation state for <white>"
                    + args[1] + "</white>.</gray>"));
            return true;
        }

        // Anything else -> help
        sendHelp(sender, label);
        return true;
    }

    private void sendHelp(CommandSender sender, String label) {
        String l = "/" + label;
        // A run of spaces under strikethrough renders as a horizontal rule; the same line closes
        // the listing below.
        sender.sendMessage(mm.deserialize("<dark_gray><strikethrough>                              </strikethrough></dark_gray>"));
        sender.sendMessage(mm.deserialize(PREFIX + "<gray>AntiCheat commands</gray>"));
        // Deserializing an empty string sends a blank spacer line.
        sender.sendMessage(mm.deserialize(""));
        helpLine(sender, l + " help", "Show this help menu");
        helpLine(sender, l + " flags <player>", "Inspect a player's flags, kicks & violation levels");
        helpLine(sender, l + " flagsreset <player>", "Clear all violation state for a player");
        helpLine(sender, l + " settings", "Open the in-game settings GUI");
        helpLine(sender, l + " reload", "Reload detections.json from disk");
        sender.sendMessage(mm.deserialize("<dark_gray><strikethrough>                              </strikethrough></dark_gray>"));
    }

    private void helpLine(CommandSender sender, String usage, String desc) {
        sender.sendMessage(mm.deserialize("<red>" + usage + "</red>"
                + " <dark_gray>—</dark_gray> <gray>" + desc + "</gray>"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Uses the same permission gate as onCommand, so unauthorised senders get no suggestions.
        if (!sender.hasPermission("talon.admin")) return Collections.emptyList();
        if (args.length == 1) {
            return filter(SUBCOMMANDS, args[0]);
        }
        // Player names are offered only for the second argument of flags or flagsreset; any deeper
        // argument gets an empty list.
        if (args.length == 2 && PLAYER_ARG.contains(args[0].toLowerCase())) {
            List<String> names = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) names.add(p.getName());
            return filter(names, args[1]);
        }
        return Collections.emptyList();
    }

    /** Returns the entries from {@code options} that start with {@code prefix} (case-insensitive). */
    private static List<String> filter(List<String> options, String prefix) {
        // Both sides are lowercased, so "FL" keeps "flags" and "flagsreset"; an empty prefix keeps
        // every option, and the result keeps the input order in a new list.
        String p = prefix.toLowerCase();
        List<String> out = new ArrayList<>();
        for (String o : options) if (o.toLowerCase().startsWith(p)) out.add(o);
        return out;
    }
}
