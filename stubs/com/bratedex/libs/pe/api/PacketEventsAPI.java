// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api;

import com.bratedex.libs.pe.api.event.EventManager;
import com.bratedex.libs.pe.api.manager.player.PlayerManager;
import com.bratedex.libs.pe.api.settings.PacketEventsSettings;
import com.bratedex.libs.pe.impl.bukkit.InternalPaperListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Stand-in for PacketEvents: the API object: settings, listeners, players; init injects every joining player. */
public class PacketEventsAPI {

    private final Plugin plugin;
    private final PacketEventsSettings settings = new PacketEventsSettings();
    private final EventManager eventManager = new EventManager();
    private final PlayerManager playerManager = new PlayerManager();
    private boolean loaded;

    public PacketEventsAPI(Plugin plugin) {
        this.plugin = plugin;
    }

    public PacketEventsSettings getSettings() { return settings; }
    public EventManager getEventManager() { return eventManager; }
    public PlayerManager getPlayerManager() { return playerManager; }

    public void load() { loaded = true; }

    /** Registers the join listener that injects each joining player's connection. */
    public void init() {
        if (!loaded) throw new IllegalStateException("PacketEvents was not loaded");
        Bukkit.getPluginManager().registerEvents(new InternalPaperListener(plugin), plugin);
    }

    /** Stops delivering packets to the listeners. */
    public void terminate() {
        eventManager.unregisterAllListeners();
    }
}
