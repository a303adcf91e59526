// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit;

import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in for the Paper API: static access to the running server. */
public final class Bukkit {

    /**
     * setServer just overwrites this field, so the stub accepts any number of replacements. Bukkit
     * refuses to set a second server.
     */
    private static volatile Server server;

    private Bukkit() {}

    /** The host sets the server at start. */
    public static void setServer(Server s) { server = s; }

    public static Server getServer() { return server; }
    public static Logger getLogger() { return server.getLogger(); }
    public static PluginManager getPluginManager() { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static List<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static boolean isPrimaryThread() { return server.isPrimaryThread(); }
    public static Player getPlayer(UUID uuid) { return server.getPlayer(uuid); }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
    public static BanList getBanList(BanList.Type type) { return server.getBanList(type); }
    public static boolean dispatchCommand(CommandSender sender, String line) { return server.dispatchCommand(sender, line); }
    public static int broadcast(Component message) { return server.broadcast(message); }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return server.createInventory(holder, size, title);
    }
}
