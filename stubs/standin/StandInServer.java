// Stand-in for a Paper server (the host that loads the plugin), written for this project; see README.md.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.spigotmc.event.player.PlayerSpawnLocationEvent;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Paper server (the host): loads the plugin that plugin.yml on the classpath names,
 * ticks 20 times a second on its main thread, and takes console lines (the verbs below, else a
 * server command run as the console). Run it with the server folder as the only argument.
 */
public final class StandInServer {

    private static final long TICK_NANOS = 50_000_000L;

    private final File dir;
    private final BlockingQueue<FutureTask<?>> lines = new LinkedBlockingQueue<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch stopped = new CountDownLatch(1);
    private volatile boolean running = true;
    private Server server;
    private JavaPlugin plugin;
    private Thread mainThread;

    private StandInServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws Exception {
        Logger root = Logger.getLogger("");
        for (Handler h : root.getHandlers()) root.removeHandler(h);
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                System.out.println("[" + new SimpleDateFormat("HH:mm:ss").format(new Date(r.getMillis())) + " "
                        + r.getLevel() + "]: " + r.getMessage());
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
        StandInServer host = start(new File(args.length > 0 ? args[0] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (host.running && (line = in.readLine()) != null) {
            host.console(line);
        }
        host.stop();
        System.exit(0);
    }

    /** Starts a server in that folder and returns once the plugin is enabled. */
    public static StandInServer start(File dir) throws InterruptedException {
        StandInServer host = new StandInServer(dir);
        host.mainThread = new Thread(host::runMain, "Server thread");
        host.mainThread.start();
        host.started.await();
        return host;
    }

    /**
     * Runs one console line on the main thread and returns when it is done; {@code wait <ms>}
     * pauses the caller instead.
     */
    public void console(String line) throws InterruptedException {
        if (line.startsWith("wait ")) {
            Thread.sleep(Long.parseLong(line.substring(5).trim()));
            return;
        }
        if (line.isBlank() || !running) return;
        FutureTask<Void> task = new FutureTask<>(() -> verb(line), null);
        lines.add(task);
        try {
            task.get();
        } catch (java.util.concurrent.ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /** Disables the plugin and ends the main thread. */
    public void stop() throws InterruptedException {
        console("stop");
        stopped.await();
    }

    private void runMain() {
        server = new Server();
        Bukkit.setServer(server);
        server.getLogger().info("Starting stand-in Paper server in " + dir.getAbsolutePath());
        loadPlugin();
        started.countDown();
        long next = System.nanoTime();
        while (running) {
            server.tickStarted(System.nanoTime());
            server.getScheduler().tick();
            next += TICK_NANOS;
            long left;
            while (running && (left = next - System.nanoTime()) > 0) {
                try {
                    FutureTask<?> task = lines.poll(left, TimeUnit.NANOSECONDS);
                    if (task != null) task.run();
                } catch (InterruptedException e) {
                    running = false;
                }
            }
            // A tick that ran long is not caught up, as a real server skips the lost time.
            next = Math.max(next, System.nanoTime() - TICK_NANOS);
        }
        FutureTask<?> rest;
        while ((rest = lines.poll()) != null) rest.cancel(false);
        stopped.countDown();
    }

    private void loadPlugin() {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            Map<String, Object> yml = new Yaml().load(in);
            PluginMeta meta = new PluginMeta(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")),
                    String.valueOf(yml.get("main")));
            Object commands = yml.get("commands");
            if (commands instanceof Map<?, ?> map) {
                for (Object name : map.keySet()) server.registerCommand(String.valueOf(name));
            }
            plugin = (JavaPlugin) Class.forName(meta.getMainClass()).getDeclaredConstructor().newInstance();
            plugin.init(server, meta, new File(dir, "plugins/" + meta.getName()));
            server.getLogger().info("Loading " + meta.getName() + " v" + meta.getVersion());
            plugin.onLoad();
            server.getLogger().info("Enabling " + meta.getName() + " v" + meta.getVersion());
            plugin.setEnabled(true);
            plugin.onEnable();
        } catch (Exception | LinkageError e) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling the plugin", e);
            if (plugin != null && plugin.isEnabled()) disablePlugin();
        }
        server.getLogger().info("Done! For help, see the README.");
    }

    private void disablePlugin() {
        server.getLogger().info("Disabling " + plugin.getName());
        plugin.setEnabled(false);
        plugin.onDisable();
    }

    private void verb(String line) {
        String[] a = line.trim().split(" +");
        try {
            switch (a[0]) {
                case "join" -> join(a[1], new HashSet<>(Arrays.asList(a).subList(2, a.length)));
                case "quit" -> server.disconnect(player(a[1]), "Disconnected");
                case "as" -> {
                    Player p = player(a[1]);
                    String command = line.trim().substring(line.trim().indexOf(a[1]) + a[1].length()).trim();
                    server.getLogger().info(p.getName() + " issued server command: /" + command);
                    server.dispatchCommand(p, command);
                }
                case "tab" -> {
                    String rest = line.substring(line.indexOf("tab ") + 4);
                    String who = rest.substring(0, rest.indexOf(' '));
                    CommandSender sender = who.equalsIgnoreCase("console") ? server.getConsoleSender() : player(who);
                    List<String> options = server.tabComplete(sender, rest.substring(who.length() + 1));
                    server.getLogger().info("Completions: " + String.join(", ", options));
                }
                case "packet" -> player(a[1]).receivePacket(Arrays.copyOfRange(a, 2, a.length));
                case "fill" -> fill(a);
                case "spawn" -> {
                    LivingEntity e = new LivingEntity(location(a, 1));
                    server.getWorld().getEntities().add(e);
                    server.getLogger().info("Spawned entity " + e.getEntityId() + " at " + a[1] + " " + a[2] + " " + a[3]);
                }
                case "teleport" -> player(a[1]).teleport(location(a, 2));
                case "respawn" -> {
                    Player p = player(a[1]);
                    p.setLocation(spawn());
                    server.getPluginManager().callEvent(new PlayerRespawnEvent(p));
                }
                case "velocity" -> call(new PlayerVelocityEvent(player(a[1]),
                        new Vector(d(a[2]), d(a[3]), d(a[4]))));
                case "flight" -> {
                    Player p = player(a[1]);
                    if (call(new PlayerToggleFlightEvent(p, Boolean.parseBoolean(a[2])))) p.setFlying(Boolean.parseBoolean(a[2]));
                }
                case "sprint" -> {
                    Player p = player(a[1]);
                    if (call(new PlayerToggleSprintEvent(p, Boolean.parseBoolean(a[2])))) p.setSprinting(Boolean.parseBoolean(a[2]));
                }
                case "glide" -> {
                    Player p = player(a[1]);
                    if (call(new EntityToggleGlideEvent(p, Boolean.parseBoolean(a[2])))) p.setGliding(Boolean.parseBoolean(a[2]));
                }
                case "vehicle" -> vehicle(player(a[1]), a[2].equals("enter"));
                case "effect" -> effect(player(a[1]), a);
                case "hand" -> player(a[1]).setHandRaised(a[2].equals("up"));
                case "consume" -> {
                    Player p = player(a[1]);
                    call(new PlayerItemConsumeEvent(p, new ItemStack(Material.valueOf(a[2]))));
                    p.setHandRaised(false);
                }
                case "shoot" -> {
                    Player p = player(a[1]);
                    call(new EntityShootBowEvent(p, Float.parseFloat(a[2])));
                    p.setHandRaised(false);
                }
                case "place" -> {
                    Block b = server.getWorld().getBlockAt(i(a[2]), i(a[3]), i(a[4]));
                    Material before = b.getType();
                    b.setType(Material.valueOf(a[5]));
                    if (!call(new BlockPlaceEvent(b, player(a[1])))) b.setType(before);
                }
                case "damage" -> {
                    Player p = player(a[1]);
                    if (call(new EntityDamageEvent(p, EntityDamageEvent.DamageCause.valueOf(a[2]), d(a[3])))) {
                        server.getLogger().info(p.getName() + " took " + a[3] + " " + a[2] + " damage");
                    }
                }
                case "inv" -> inv(player(a[1]));
                case "click" -> {
                    Player p = player(a[1]);
                    Inventory open = p.openInventory();
                    if (open == null) throw new IllegalArgumentException(p.getName() + " has no inventory open");
                    call(new InventoryClickEvent(p, open, i(a[2]), a.length > 3 ? ClickType.valueOf(a[3]) : ClickType.LEFT));
                }
                case "chat" -> {
                    Player p = player(a[1]);
                    String text = line.trim().substring(line.trim().indexOf(a[1]) + a[1].length()).trim();
                    // AsyncChatEvent is fired on the main thread here; Paper fires it off the main
                    // thread for player chat.
                    if (call(new AsyncChatEvent(p, Component.text(text)))) {
                        server.broadcast(Component.text("<" + p.getName() + "> " + text));
                    }
                }
                case "stop" -> {
                    server.getLogger().info("Stopping the server");
                    if (plugin != null && plugin.isEnabled()) disablePlugin();
                    running = false;
                }
                default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
            }
        } catch (RuntimeException e) {
            server.getLogger().log(Level.WARNING, "Could not run '" + line.trim() + "': " + e, e instanceof IllegalArgumentException
                    || e instanceof ArrayIndexOutOfBoundsException ? null : e);
        }
    }

    private void join(String name, java.util.Set<String> permissions) {
        if (server.getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        UUID uuid = Server.offlineUuid(name);
        AsyncPlayerPreLoginEvent login = new AsyncPlayerPreLoginEvent(name, uuid);
        org.bukkit.BanEntry ban = server.getBanList(org.bukkit.BanList.Type.NAME).getBanEntry(name);
        if (ban != null) {
            login.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, Component.text(Server.bannedMessage(ban.getReason())));
        }
        // The pre-login event is fired on the main thread here, whereas Paper fires it on an async
        // thread.
        server.getPluginManager().callEvent(login);
        if (login.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            server.getLogger().info("Disconnecting " + name + ": " + Server.plain(login.kickMessage()));
            return;
        }
        Player p = new Player(name, uuid, permissions, spawn());
        // The event's location is never read back, so the player always starts at spawn(); on
        // Paper, a handler can change it with setSpawnLocation.
        server.getPluginManager().callEvent(new PlayerSpawnLocationEvent(p, spawn()));
        server.addPlayer(p);
        server.getLogger().info(name + " joined the game");
        server.getPluginManager().callEvent(new PlayerJoinEvent(p));
    }

    private void fill(String[] a) {
        Material m = Material.valueOf(a[7]);
        for (int x = Math.min(i(a[1]), i(a[4])); x <= Math.max(i(a[1]), i(a[4])); x++) {
            for (int y = Math.min(i(a[2]), i(a[5])); y <= Math.max(i(a[2]), i(a[5])); y++) {
                for (int z = Math.min(i(a[3]), i(a[6])); z <= Math.max(i(a[3]), i(a[6])); z++) {
                    server.getWorld().setTypeAt(x, y, z, m);
                }
            }
        }
        server.getLogger().info("Filled with " + m);
    }

    private void vehicle(Player p, boolean enter) {
        if (enter) {
            Entity boat = new Entity(p.getLocation());
            if (call(new VehicleEnterEvent(boat, p))) p.setVehicle(boat);
        } else if (p.getVehicle() != null) {
            // A cancelled exit is ignored and the vehicle is cleared anyway; on Paper, a cancelled
            // exit keeps the player seated.
            call(new VehicleExitEvent(p.getVehicle(), p));
            p.setVehicle(null);
        }
    }

    private void effect(Player p, String[] a) {
        if (a[2].equals("clear")) {
            for (PotionEffect old : p.getActivePotionEffects()) {
                if (call(new EntityPotionEffectEvent(p, old, null, EntityPotionEffectEvent.Action.CLEARED))) {
                    p.removePotionEffect(old.getType());
                }
            }
            return;
        }
        PotionEffectType type;
        try {
            type = (PotionEffectType) PotionEffectType.class.getField(a[2]).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no effect " + a[2]);
        }
        PotionEffect old = p.getPotionEffect(type);
        if (a[3].equals("remove")) {
            if (old != null && call(new EntityPotionEffectEvent(p, old, null, EntityPotionEffectEvent.Action.REMOVED))) {
                p.removePotionEffect(type);
            }
            return;
        }
        PotionEffect effect = new PotionEffect(type, 600, i(a[3]));
        EntityPotionEffectEvent.Action action = old == null ? EntityPotionEffectEvent.Action.ADDED
                : EntityPotionEffectEvent.Action.CHANGED;
        if (call(new EntityPotionEffectEvent(p, old, effect, action))) p.addPotionEffect(effect);
    }

    private void inv(Player p) {
        Inventory open = p.openInventory();
        if (open == null) {
            server.getLogger().info(p.getName() + " has no inventory open");
            return;
        }
        server.getLogger().info(p.getName() + " sees: " + Server.plain(open.title()));
        for (int slot = 0; slot < open.getSize(); slot++) {
            ItemStack item = open.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder row = new StringBuilder("  [" + slot + "] " + item.getType());
            if (meta.displayName() != null) row.append(" ").append(Server.plain(meta.displayName()));
            if (meta.lore() != null) {
                for (Component l : meta.lore()) row.append(" | ").append(Server.plain(l));
            }
            server.getLogger().info(row.toString());
        }
    }

    /** Fires the event; true unless a handler cancelled it. */
    private boolean call(Event event) {
        server.getPluginManager().callEvent(event);
        return !(event instanceof Cancellable c && c.isCancelled());
    }

    private Player player(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private Location spawn() {
        return new Location(server.getWorld(), 0.5, World.SURFACE_Y, 0.5);
    }

    private Location location(String[] a, int from) {
        return new Location(server.getWorld(), d(a[from]), d(a[from + 1]), d(a[from + 2]));
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }
}
