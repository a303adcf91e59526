// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.manager.server;

/** Stand-in for PacketEvents: what the server is. */
public interface ServerManager {

    ServerVersion getVersion();
}
