/*
 * Records when a player last took fall damage in their PlayerData, for fall checks to compare
 * against landings.
 */
package com.bratedex.listener;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.player.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;

/**
 * Stamps each fall damage a player takes, so NoFallTracker can tell a landing that hurt from one
 * that was evaded.
 */
public class NoFallListener implements Listener {

    private final AntiCheatPlugin plugin;

    public NoFallListener(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR runs after other handlers and ignoreCancelled skips cancelled events, so only fall
     * damage that went through is stamped.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        if (!(event.getEntity() instanceof Player player)) return;
        // Players without PlayerData are skipped.
        PlayerData d = plugin.getPlayerDataManager().get(player);
        if (d != null) d.setLastFallDamageMillis(System.currentTimeMillis());
    }
}
