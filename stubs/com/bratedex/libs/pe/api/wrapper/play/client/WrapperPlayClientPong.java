// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.wrapper.play.client;

import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.wrapper.PacketWrapper;

/** Stand-in for PacketEvents: the client answers a Ping. */
public class WrapperPlayClientPong extends PacketWrapper<WrapperPlayClientPong> {

    private final int id;

    public WrapperPlayClientPong(PacketReceiveEvent event) {
        super(event.getPacketType());
        this.id = Integer.parseInt(event.getValue(0));
    }

    public int getId() { return id; }
}
