// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.manager.server;

/** Stand-in for PacketEvents: the server version the stand-in server reports. */
public enum ServerVersion {
    V_26_1
}
