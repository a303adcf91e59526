// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.manager.player;

import com.bratedex.libs.pe.api.protocol.player.User;
import com.bratedex.libs.pe.api.wrapper.PacketWrapper;
import com.bratedex.libs.pe.api.wrapper.play.server.WrapperPlayServerPing;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

/** Stand-in for PacketEvents: the injected players' Users, and sending packets to them. */
public class PlayerManager {

    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    /** The player's User, or null when the player's connection was not injected. */
    public User getUser(Object player) {
        return users.get(((Player) player).getUniqueId());
    }

    /** Stand-in only: the injection records the connection's User. */
    public void putUser(User user) { users.put(user.getUUID(), user); }

    public void sendPacket(Object player, PacketWrapper<?> wrapper) {
        // Only Ping wrappers reach the player in this stub, and every other wrapper is silently
        // dropped; PacketEvents sends any wrapper.
        if (wrapper instanceof WrapperPlayServerPing ping) {
            ((Player) player).sendPacket(ping.getPacketType().getName(), String.valueOf(ping.getId()));
        }
    }
}
