// Stand-in for the Paper API, written for this project; see README.md.
package org.spigotmc.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/** Stand-in for the Paper API: where a joining player will spawn; fired before the join event. */
public class PlayerSpawnLocationEvent extends Event {

    private final Player player;
    /**
     * Stored but unreadable; Paper offers getSpawnLocation and setSpawnLocation.
     */
    private final Location spawnLocation;

    public PlayerSpawnLocationEvent(Player player, Location spawnLocation) {
        this.player = player;
        this.spawnLocation = spawnLocation;
    }

    public Player getPlayer() { return player; }
}
