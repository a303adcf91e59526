// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.impl.bukkit;

import com.bratedex.libs.pe.api.PacketEvents;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.protocol.player.User;

import java.util.Arrays;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Stand-in for PacketEvents: injects a joining player's connection, so each packet it sends reaches the packet listeners. */
public class InternalBukkitListener {

    /** The plugin is not needed by this stand-in's injection. */
    public InternalBukkitListener(Plugin plugin) {
    }

    public void onPreJoin(Player player) {
        User user = new User(player.getUniqueId(), player.getName());
        PacketEvents.getAPI().getPlayerManager().putUser(user);
        player.packetHandlers.add(packet -> PacketEvents.getAPI().getEventManager().callEvent(new PacketReceiveEvent(
                user, player, PacketType.Play.Client.valueOf(packet[0]), Arrays.copyOfRange(packet, 1, packet.length))));
    }

    /** The connection was injected before the join; nothing is left to do. */
    public void onPostJoin(Player player) {
    }
}
