// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.impl.factory.spigot;

import com.bratedex.libs.pe.api.PacketEventsAPI;

import org.bukkit.plugin.Plugin;

/** Stand-in for PacketEvents: builds the API object for a Bukkit plugin. */
public final class SpigotPacketEventsBuilder {

    private SpigotPacketEventsBuilder() {}

    public static PacketEventsAPI build(Plugin plugin) {
        return new PacketEventsAPI(plugin);
    }
}
