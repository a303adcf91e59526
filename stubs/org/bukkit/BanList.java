// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the Paper API: a ban list, keyed by the lower-cased target. */
public class BanList {

    public enum Type { NAME, IP }

    private final Map<String, BanEntry> entries = new ConcurrentHashMap<>();

    public BanEntry getBanEntry(String target) {
        return entries.get(target.toLowerCase(Locale.ROOT));
    }

    public BanEntry addBan(String target, String reason) {
        BanEntry entry = new BanEntry(target, reason);
        entries.put(target.toLowerCase(Locale.ROOT), entry);
        return entry;
    }
}
