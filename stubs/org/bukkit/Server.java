// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Paper API: the server's own state (players, world, bans, commands, tick rate) and what it does with
 * it. The console holds every permission and prints what it is sent as plain text.
 */
public class Server {

    private final Logger logger = Logger.getLogger("Minecraft");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World("world");
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final BanList nameBans = new BanList();
    private final Deque<Long> tickNanos = new ArrayDeque<>();
    private volatile double tps = 20.0;
    private final Thread mainThread;

    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public String getName() { return "CONSOLE"; }

        @Override
        public void sendMessage(String message) { logger.info(message); }

        @Override
        public void sendMessage(Component message) { sendMessage(plain(message)); }

        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    /** The thread that calls this constructor is the main thread. */
    public Server() {
        this.mainThread = Thread.currentThread();
    }

    public Logger getLogger() { return logger; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    /**
     * A mutable copy taken now, whereas Paper returns an unmodifiable view of the online players.
     */
    public List<Player> getOnlinePlayers() { return new ArrayList<>(players); }
    public boolean isPrimaryThread() { return Thread.currentThread() == mainThread; }

    /** Stand-in only: the one world. */
    public World getWorld() { return world; }

    /** The ticks per second over the last 20 ticks, at most 20, for the last 1, 5 and 15 minutes alike. */
    public double[] getTPS() { return new double[] {tps, tps, tps}; }

    /** Stand-in only: the main thread reports the start of each tick. */
    public void tickStarted(long nanos) {
        tickNanos.addLast(nanos);
        if (tickNanos.size() > 21) tickNanos.removeFirst();
        if (tickNanos.size() > 1) {
            double seconds = (tickNanos.getLast() - tickNanos.getFirst()) / 1e9;
            tps = Math.min(20.0, (tickNanos.size() - 1) / seconds);
        }
    }

    public Player getPlayer(UUID uuid) {
        for (Player p : players) if (p.getUniqueId().equals(uuid)) return p;
        return null;
    }

    public Player getPlayerExact(String name) {
        for (Player p : players) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** The online player of that name, or else one with the offline-mode UUID of the name. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        if (online != null) return online;
        UUID uuid = offlineUuid(name);
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() { return uuid; }

            @Override
            public String getName() { return name; }
        };
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Only NAME bans persist; any other type gets a new empty list on every call, whereas Paper
     * keeps one lasting list per type.
     */
    public BanList getBanList(BanList.Type type) {
        return type == BanList.Type.NAME ? nameBans : new BanList();
    }

    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    /** Sends the message to every player and the console. */
    public int broadcast(Component message) {
        console.sendMessage(message);
        for (Player p : players) p.sendMessage(message);
        return players.size() + 1;
    }

    /** Stand-in only: a command that plugin.yml declares. */
    public void registerCommand(String name) {
        commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line (without its slash): a plugin's command, or the vanilla ban. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split(" +");
        String label = parts[0].toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        PluginCommand command = commands.get(label);
        if (command != null && command.getExecutor() != null) {
            return command.getExecutor().onCommand(sender, command, label, args);
        }
        if (label.equals("ban") && args.length >= 1 && sender.hasPermission("minecraft.command.ban")) {
            String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "Banned by an operator.";
            nameBans.addBan(args[0], reason);
            sender.sendMessage("Banned " + args[0] + ": " + reason);
            Player target = getPlayerExact(args[0]);
            if (target != null) target.kick(Component.text(bannedMessage(reason)));
            return true;
        }
        sender.sendMessage("Unknown or incomplete command: " + line);
        return false;
    }

    /** The tab completions of a command line (without its slash); a trailing space completes an empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null || command.getTabCompleter() == null || parts.length < 2) return List.of();
        return command.getTabCompleter().onTabComplete(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The vanilla message shown to a banned player. */
    public static String bannedMessage(String reason) {
        return "You are banned from this server. Reason: " + reason;
    }

    /** Stand-in only: a player comes online. */
    public void addPlayer(Player player) {
        players.add(player);
        world.getEntities().add(player);
    }

    /** Stand-in only: the connection closes; the quit event fires and the player is gone. */
    public void disconnect(Player player, String why) {
        if (!players.remove(player)) return;
        logger.info(player.getName() + " lost connection: " + why);
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        world.getEntities().remove(player);
        logger.info(player.getName() + " left the game");
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
