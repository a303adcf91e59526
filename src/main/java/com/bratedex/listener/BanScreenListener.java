package com.bratedex.listener;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.config.DetectionConfig;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * Replaces the kick message of players whose login was rejected as banned
 * with a custom MiniMessage screen configured via
 * {@code Punishments.banScreenMessage}. The template may use the
 * {@code <reason>} and {@code <player>} placeholders.
 */
public class BanScreenListener implements Listener {

    private final AntiCheatPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();

    public BanScreenListener(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGH runs after lower-priority handlers that may set KICK_BANNED. HIGHEST and MONITOR
     * listeners can still replace this message.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPreLogin(AsyncPlayerPreLoginEvent event) {
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.KICK_BANNED) return;

        DetectionConfig cfg = plugin.getDetectionConfig();
        String template = cfg.getString("Punishments", "banScreenMessage", "");
        // A missing or blank template leaves the server's default ban message in place.
        if (template == null || template.isBlank()) return;

        String reason = banReason(event.getName());
        // Unparsed placeholders insert the reason and name as literal text, so MiniMessage tags
        // inside them are not interpreted.
        Component msg = mm.deserialize(template,
                Placeholder.unparsed("reason", reason),
                Placeholder.unparsed("player", event.getName()));
        event.kickMessage(msg);
    }

    /**
     * Reads the reason from the name ban list; returns an empty string when
     * there is no entry, no reason, or the lookup fails.
     */
    private String banReason(String name) {
        try {
            // Only name bans are consulted. A player rejected by an IP ban gets an empty reason.
            BanList list = Bukkit.getBanList(BanList.Type.NAME);
            BanEntry entry = list.getBanEntry(name);
            if (entry == null || entry.getReason() == null) return "";
            return entry.getReason();
        } catch (Throwable t) {
            return "";
        }
    }
}
