// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api;

/** Stand-in for PacketEvents: holds the one API object. */
public final class PacketEvents {

    private static volatile PacketEventsAPI api;

    private PacketEvents() {}

    public static void setAPI(PacketEventsAPI instance) { api = instance; }

    public static PacketEventsAPI getAPI() { return api; }
}
