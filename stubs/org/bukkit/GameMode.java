// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit;

/** Stand-in for the Paper API: game modes. */
public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
