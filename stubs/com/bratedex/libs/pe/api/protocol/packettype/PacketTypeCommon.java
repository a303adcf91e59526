// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.protocol.packettype;

/** Stand-in for PacketEvents: any packet type. */
public interface PacketTypeCommon {

    String getName();
}
