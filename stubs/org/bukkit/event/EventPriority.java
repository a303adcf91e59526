// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event;

/** Stand-in for the Paper API: handler order, LOWEST runs first and MONITOR last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
