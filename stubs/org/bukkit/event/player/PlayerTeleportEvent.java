// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** Stand-in for the Paper API: a player is moved by the server. */
public class PlayerTeleportEvent extends CancellableEvent {

    private final Player player;
    private final Location from;
    private final Location to;

    public PlayerTeleportEvent(Player player, Location from, Location to) {
        this.player = player;
        this.from = from;
        this.to = to;
    }

    public Player getPlayer() { return player; }
    public Location getFrom() { return from; }
    public Location getTo() { return to; }
}
