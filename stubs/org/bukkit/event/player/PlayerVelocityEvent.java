// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.util.Vector;

/** Stand-in for the Paper API: the server gives a player velocity. */
public class PlayerVelocityEvent extends CancellableEvent {

    private final Player player;
    private final Vector velocity;

    public PlayerVelocityEvent(Player player, Vector velocity) {
        this.player = player;
        this.velocity = velocity;
    }

    public Player getPlayer() { return player; }
    public Vector getVelocity() { return velocity; }
}
