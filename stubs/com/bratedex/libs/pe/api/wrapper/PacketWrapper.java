// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.wrapper;

import com.bratedex.libs.pe.api.protocol.packettype.PacketTypeCommon;

/** Stand-in for PacketEvents: a typed view of one packet. */
public abstract class PacketWrapper<T extends PacketWrapper<T>> {

    private final PacketTypeCommon packetType;

    protected PacketWrapper(PacketTypeCommon packetType) {
        this.packetType = packetType;
    }

    public PacketTypeCommon getPacketType() { return packetType; }
}
