package com.bratedex.libs.pe.api.protocol.packettype;

/** Stand-in for PacketEvents: any packet type. */
public interface PacketTypeCommon {

    String getName();
}
