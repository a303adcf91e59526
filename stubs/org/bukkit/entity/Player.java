// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

/**
 * Stand-in for the Paper API: an online player with the permissions given at join. What the player is shown goes to the
 * console as {@code Name> text}, with the hover text and click command a message carries.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private final UUID uniqueId;
    private final Set<String> permissions;
    private volatile boolean online = true;
    private volatile boolean flying;
    private volatile boolean sprinting;

    /**
     * Stand-in only: the handlers that PacketEvents installed on this player's connection; each is
     * given every packet the client sends, as its type followed by its values.
     */
    public final List<Consumer<String[]>> packetHandlers = new CopyOnWriteArrayList<>();

    public Player(String name, UUID uniqueId, Set<String> permissions, Location location) {
        super(location);
        this.name = name;
        this.uniqueId = uniqueId;
        this.permissions = permissions;
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public boolean hasPermission(String permission) { return permissions.contains(permission); }

    public boolean isOnline() { return online; }

    /** Stand-in only: the host marks the player gone when the connection closes. */
    public void setOnline(boolean online) { this.online = online; }

    public boolean isFlying() { return flying; }
    /**
     * Accepts true even where flight is not allowed, whereas Paper throws IllegalArgumentException
     * then.
     */
    public void setFlying(boolean flying) { this.flying = flying; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    /**
     * Always 0, whereas Paper reports the measured latency in milliseconds.
     */
    public int getPing() { return 0; }

    @Override
    public void sendMessage(String message) {
        Bukkit.getLogger().info(name + "> " + message);
    }

    @Override
    public void sendMessage(Component message) {
        StringBuilder line = new StringBuilder(PlainTextComponentSerializer.plainText().serialize(message));
        HoverEvent<?> hover = message.hoverEvent();
        if (hover != null && hover.value() instanceof Component text) {
            line.append(" [hover: ").append(PlainTextComponentSerializer.plainText().serialize(text)
                    .replace("\n", " | ")).append(']');
        }
        ClickEvent click = message.clickEvent();
        if (click != null) {
            line.append(" [click: ").append(click.value()).append(']');
        }
        sendMessage(line.toString());
    }

    public void kick(Component message) {
        // The player leaves at once with only the quit event, whereas Paper first fires a
        // PlayerKickEvent that handlers can cancel.
        Bukkit.getServer().disconnect(this, "kicked: " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean teleport(Location to) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone());
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        Bukkit.getLogger().info(name + " is teleported to " + to.getX() + " " + to.getY() + " " + to.getZ());
        return super.teleport(to);
    }

    /**
     * Stand-in only: the client sends a packet, e.g. {@code PLAYER_POSITION 0 64 0 true}. The
     * connection's handlers see it first; then the server applies its position or rotation.
     */
    public void receivePacket(String... packet) {
        for (Consumer<String[]> handler : packetHandlers) {
            handler.accept(packet);
        }
        Location l = getLocation();
        switch (packet[0]) {
            case "PLAYER_POSITION" -> setLocation(new Location(getWorld(), d(packet, 1), d(packet, 2), d(packet, 3),
                    l.getYaw(), l.getPitch()));
            case "PLAYER_POSITION_AND_ROTATION" -> setLocation(new Location(getWorld(), d(packet, 1), d(packet, 2),
                    d(packet, 3), (float) d(packet, 4), (float) d(packet, 5)));
            case "PLAYER_ROTATION" -> setLocation(new Location(getWorld(), l.getX(), l.getY(), l.getZ(),
                    (float) d(packet, 1), (float) d(packet, 2)));
            default -> { }
        }
    }

    /**
     * Stand-in only: the server sends a packet to this player's client. As a vanilla client does,
     * it answers a Ping with a Pong of the same id on the next tick.
     */
    public void sendPacket(String... packet) {
        if (packet[0].equals("PING")) {
            Bukkit.getScheduler().runTask(null, () -> {
                if (online) receivePacket("PONG", packet[1]);
            });
        }
    }

    private static double d(String[] packet, int i) {
        return Double.parseDouble(packet[i]);
    }
}
