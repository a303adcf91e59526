// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for PacketEvents: the registered packet listeners. */
public class EventManager {

    private final List<PacketListenerAbstract> listeners = new CopyOnWriteArrayList<>();

    public PacketListenerAbstract registerListener(PacketListenerAbstract listener) {
        listeners.add(listener);
        return listener;
    }

    public void unregisterAllListeners() { listeners.clear(); }

    /** Gives a received packet to every listener. */
    public void callEvent(PacketReceiveEvent event) {
        // Listeners run here in the order they were registered; PacketEvents orders them by
        // priority.
        for (PacketListenerAbstract l : listeners) l.onPacketReceive(event);
    }
}
