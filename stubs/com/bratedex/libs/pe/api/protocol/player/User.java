// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.protocol.player;

import java.util.UUID;

/** Stand-in for PacketEvents: one injected connection. */
public class User {

    private final UUID uuid;
    private final String name;

    public User(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUUID() { return uuid; }
    public String getName() { return name; }
}
