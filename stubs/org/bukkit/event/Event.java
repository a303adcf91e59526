// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event;

/** Stand-in for the Paper API: the base of every event. */
public abstract class Event {
}
