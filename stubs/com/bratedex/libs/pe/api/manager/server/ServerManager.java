package com.bratedex.libs.pe.api.manager.server;

/** Stand-in for PacketEvents: what the server is. */
public interface ServerManager {

    ServerVersion getVersion();
}
