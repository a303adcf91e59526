// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit;

/** Stand-in for the Paper API: one entry of a ban list. */
public class BanEntry {

    private final String target;
    private final String reason;

    public BanEntry(String target, String reason) {
        this.target = target;
        this.reason = reason;
    }

    public String getTarget() { return target; }
    public String getReason() { return reason; }
}
