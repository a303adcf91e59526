// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event;

/** Stand-in for the Paper API: a class whose @EventHandler methods are registered. */
public interface Listener {
}
