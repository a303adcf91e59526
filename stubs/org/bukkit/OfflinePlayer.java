// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit;

import java.util.UUID;

/** Stand-in for the Paper API: a player who may or may not be online. */
public interface OfflinePlayer {

    UUID getUniqueId();

    String getName();
}
