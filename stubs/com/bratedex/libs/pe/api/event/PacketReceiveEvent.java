// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.event;

import com.bratedex.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.bratedex.libs.pe.api.protocol.player.User;

/** Stand-in for PacketEvents: a packet the client sent; wrappers read its values. */
public class PacketReceiveEvent {

    private final User user;
    private final Object player;
    private final PacketTypeCommon packetType;
    private final String[] values;

    public PacketReceiveEvent(User user, Object player, PacketTypeCommon packetType, String[] values) {
        this.user = user;
        this.player = player;
        this.packetType = packetType;
        this.values = values;
    }

    public PacketTypeCommon getPacketType() { return packetType; }
    public User getUser() { return user; }

    @SuppressWarnings("unchecked")
    public <T> T getPlayer() { return (T) player; }

    /** The packet's body, in the order its wrapper reads it. */
    public String getValue(int index) { return values[index]; }
}
