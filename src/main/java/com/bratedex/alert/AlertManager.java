/*
 * Reports check violations: alert reads its settings on the calling thread, then hands the rest to
 * the main thread. There every enabled alert is logged to the console before a per-player,
 * per-check cooldown decides whether staff hear about it. An alert that passes the cooldown goes
 * to the optional Discord webhook and is sent as a MiniMessage line with hover details to each
 * online player allowed to see it; admins also get a click-to-teleport action. The cooldown map
 * and the HTTP client are shared by every alert.
 */
package com.bratedex.alert;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.config.DetectionConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.bratedex.player.PlayerData;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Broadcasts violation alerts to staff. Format, hover details, and click-to-teleport are all
 * configurable. The Discord webhook is disabled by default; the player name and details are
 * escaped with unparsed placeholders so hostile usernames can't inject formatting.
 */
public class AlertManager {

    /**
     * Only holders receive alerts, unless public alerts are on, in which case every online player
     * does.
     */
    public static final String PERMISSION = "talon.alerts";

    private static final String SECTION = "Alerts";
    /**
     * The default uses player, check and vl; a configured format may also use details, since all
     * four placeholders are supplied.
     */
    private static final String DEFAULT_FORMAT =
            "<dark_gray>[<gradient:#ff3b47:#ffffff>Talon</gradient>]</dark_gray> "
                    + "<gray><player></gray> failed <red><check></red> <dark_gray>(vl <yellow><vl></yellow>)</dark_gray>";

    private final AntiCheatPlugin plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();
    /**
     * One client reused for every webhook post.
     */
    private final HttpClient http = HttpClient.newHttpClient();
    /** "uuid:check" -> last broadcast time. Throttle is per player+check, so spamming one check can't mute another. */
    private final Map<String, Long> lastBroadcast = new ConcurrentHashMap<>();

    public AlertManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Reports a violation. Safe to call from async threads; work is
     * marshalled to the main thread.
     */
    public void alert(PlayerData data, String checkName, String details, double vl) {
        DetectionConfig cfg = plugin.getDetectionConfig();
        if (!cfg.getBoolean(SECTION, "enabled", true)) {
            return;
        }

        final String format = cfg.getString(SECTION, "format", DEFAULT_FORMAT);
        // The int is widened to long; 0 or a negative value turns throttling off (see the cooldown
        // check below).
        final long cooldown = cfg.getInt(SECTION, "cooldownMillis", 1500);
        final boolean clickTp = cfg.getBoolean(SECTION, "clickToTeleport", true);
        final boolean publicAlerts = cfg.getBoolean(SECTION, "public", false);

        runSync(() -> {
            Player flagged = data.getPlayer();
            // Falls back to the UUID string when no Player object is available, e.g. after logout;
            // then no click action or teleport hint is added.
            String name = flagged != null ? flagged.getName() : data.getUuid().toString();
            // One decimal place, e.g. 3.46 becomes 3.5.
            String vlStr = String.format("%.1f", vl);

            // Console keeps the full record even when staff alerts are throttled.
            plugin.getLogger().info("[ALERT] " + name + " failed " + checkName
                    + " vl=" + vlStr + " (" + details + ")");

            // Thanks to the short-circuit, a disabled cooldown never calls throttled and never
            // records timestamps.
            if (cooldown > 0 && throttled(data, checkName, cooldown)) {
                return;
            }
            // Only alerts that pass the cooldown reach the webhook, and the post is started before
            // any staff message is sent.
            postDiscord(cfg, name, checkName, vlStr, details);

            Component base = mm.deserialize(format,
                    Placeholder.unparsed("player", name),
                    Placeholder.unparsed("check", checkName),
                    Placeholder.unparsed("vl", vlStr),
                    Placeholder.unparsed("details", details));

            // Built once and shared by every recipient. The teleport hint depends only on clickTp
            // and a present player, while the click action itself is added only for talon.admin
            // holders.
            Component hover = mm.deserialize(
                    "<gray>Player: <white><player></white><newline>"
                            + "Check: <red><check></red><newline>"
                            + "VL: <yellow><vl></yellow><newline>"
                            + "<dark_gray><details></dark_gray>"
                            + (clickTp && flagged != null
                                    ? "<newline><yellow>Click to teleport to <player></yellow>" : ""),
                    Placeholder.unparsed("player", name),
                    Placeholder.unparsed("check", checkName),
                    Placeholder.unparsed("vl", vlStr),
                    Placeholder.unparsed("details", details));
            HoverEvent<Component> hoverEvent = HoverEvent.showText(hover);

            for (Player staff : Bukkit.getOnlinePlayers()) {
                if (!publicAlerts && !staff.hasPermission(PERMISSION)) {
                    continue;
                }
                // Components are immutable, so base is reused and each recipient gets a new
                // component with the hover attached.
                Component line = base.hoverEvent(hoverEvent);
                if (clickTp && flagged != null && staff.hasPermission("talon.admin")) {
                    // The command runs as the clicking staff member and targets the flagged
                    // player's name.
                    line = line.clickEvent(ClickEvent.runCommand("/talon tpto " + name));
                }
                staff.sendMessage(line);
            }
        });
    }

    /** Returns true when a broadcast should be suppressed; otherwise records the new broadcast. */
    private boolean throttled(PlayerData data, String checkName, long cooldownMillis) {
        // The key joins UUID and check name, so one player flagging two checks gets two
        // independent windows.
        String key = data.getUuid() + ":" + checkName;
        long now = System.currentTimeMillis();
        Long last = lastBroadcast.get(key);
        // With a 1500 ms cooldown and a last broadcast at 10000, an alert at 11000 (gap 1000) is
        // suppressed without updating the stored time, so the window runs from the last delivered
        // broadcast. At 11600 (gap 1600) it is sent and 11600 is stored.
        if (last != null && now - last < cooldownMillis) {
            return true;
        }
        // The get and put are separate steps, but alert reaches this method only from inside
        // runSync on the main thread.
        lastBroadcast.put(key, now);
        return false;
    }

    /** Fire-and-forget Discord webhook. Never blocks the server tick. */
    private void postDiscord(DetectionConfig cfg, String player, String check, String vl, String details) {
        // The webhook stays off unless discordEnabled is true.
        if (!cfg.getBoolean(SECTION, "discordEnabled", false)) {
            return;
        }
        String url = cfg.getString(SECTION, "discordWebhook", "");
        // Requires a URL starting with http, which also admits https; the empty default stops
        // here.
        if (url == null || !url.startsWith("http")) {
            return;
        }

        JsonObject embed = new JsonObject();
        embed.addProperty("title", "Flagged: " + player);
        embed.addProperty("description", "**Check:** " + check + "\n**VL:** " + vl + "\n" + details);
        embed.addProperty("color", 0xFF3B47); // #ff3b47
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject payload = new JsonObject();
        payload.addProperty("username", "Talon AntiCheat");
        payload.add("embeds", embeds);

        try {
            HttpRequest req = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("Content-Type", "application/json")
                    .timeout(Duration.ofSeconds(5))
                    .POST(HttpRequest.BodyPublishers.ofString(payload.toString()))
                    .build();
            // sendAsync returns at once; the response body is discarded, and only exceptions,
            // including the 5 second timeout, are logged as warnings.
            http.sendAsync(req, HttpResponse.BodyHandlers.discarding())
                    .exceptionally(ex -> {
                        plugin.getLogger().warning("Discord webhook failed: " + ex.getMessage());
                        return null;
                    });
        } catch (IllegalArgumentException ex) {
            // Malformed URL in config; ignore.
        }
    }

    private void runSync(Runnable r) {
        // On the main thread the task runs inline, before alert returns; otherwise it is queued
        // for the next server tick.
        if (Bukkit.isPrimaryThread()) {
            r.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, r);
        }
    }
}
