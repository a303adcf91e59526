// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.event;

/** Stand-in for PacketEvents: a packet listener; override what it handles. */
public abstract class PacketListenerAbstract {

    public void onPacketReceive(PacketReceiveEvent event) {
    }
}
