// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.settings;

/** Stand-in for PacketEvents: the API's settings; this stand-in never checks for updates. */
public class PacketEventsSettings {

    private boolean checkForUpdates = true;

    public PacketEventsSettings checkForUpdates(boolean check) {
        this.checkForUpdates = check;
        return this;
    }
}
