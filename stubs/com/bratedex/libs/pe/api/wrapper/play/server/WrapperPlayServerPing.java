// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.wrapper.play.server;

import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.wrapper.PacketWrapper;

/** Stand-in for PacketEvents: the server pings the client, which answers with a Pong of the same id. */
public class WrapperPlayServerPing extends PacketWrapper<WrapperPlayServerPing> {

    private final int id;

    public WrapperPlayServerPing(int id) {
        super(PacketType.Play.Server.PING);
        this.id = id;
    }

    public int getId() { return id; }
}
