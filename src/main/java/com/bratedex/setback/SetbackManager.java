/*
 * Teleports a flagged player back to the last position stored in their PlayerData, accepting at
 * most one request per player within each cooldown window. requestSetback stamps the time, copies
 * the coordinates and look angles, and runs the teleport directly on the main thread or schedules
 * it from any other thread.
 */
package com.bratedex.setback;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.player.PlayerData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Debounced teleport-back to the player's last recorded position.
 * Controlled by the {@code Setback} section.
 */
public class SetbackManager {

    private static final String SECTION = "Setback";

    private final AntiCheatPlugin plugin;
    /**
     * Time of the last accepted setback per UUID; a concurrent map because requests may come from
     * any thread.
     */
    private final Map<UUID, Long> lastSetback = new ConcurrentHashMap<>();

    public SetbackManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    public void requestSetback(PlayerData data, String checkName) {
        long now = System.currentTimeMillis();
        int cooldown = plugin.getDetectionConfig().getInt(SECTION, "cooldownMillis", 1000);

        Long last = lastSetback.get(data.getUuid());
        // With cooldownMillis 1000, a request 400 ms after the last accepted one is dropped, and a
        // dropped request does not move the timestamp.
        if (last != null && now - last < cooldown) return;
        lastSetback.put(data.getUuid(), now);

        UUID uuid = data.getUuid();
        // Values are copied now, so a scheduled task returns the player to the position known at
        // request time.
        double x = data.getLastX();
        double y = data.getLastY();
        double z = data.getLastZ();
        float yaw = data.getYaw();
        float pitch = data.getPitch();

        Runnable task = () -> {
            Player player = Bukkit.getPlayer(uuid);
            if (player == null || !player.isOnline()) return;
            // Record the teleport time before moving the player.
            PlayerData d = plugin.getPlayerDataManager().get(uuid);
            if (d != null) d.setLastTeleportMillis(System.currentTimeMillis());
            player.teleport(new Location(player.getWorld(), x, y, z, yaw, pitch));
        };

        if (Bukkit.isPrimaryThread()) {
            task.run();
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }
}
