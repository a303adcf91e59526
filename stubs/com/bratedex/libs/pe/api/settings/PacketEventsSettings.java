// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.settings;

/** Stand-in for PacketEvents: the API's settings; this stand-in never checks for updates. */
public class PacketEventsSettings {

    /** Nothing to turn off: the stand-in has no update check. */
    public PacketEventsSettings checkForUpdates(boolean check) {
        return this;
    }
}
