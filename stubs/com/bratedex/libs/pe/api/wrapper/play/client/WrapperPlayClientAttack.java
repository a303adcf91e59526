// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.wrapper.play.client;

import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.wrapper.PacketWrapper;

/** Stand-in for PacketEvents: the client attacks an entity. */
public class WrapperPlayClientAttack extends PacketWrapper<WrapperPlayClientAttack> {

    private final int entityId;

    public WrapperPlayClientAttack(PacketReceiveEvent event) {
        super(event.getPacketType());
        this.entityId = Integer.parseInt(event.getValue(0));
    }

    public int getEntityId() { return entityId; }
}
