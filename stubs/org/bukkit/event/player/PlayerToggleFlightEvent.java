// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** Stand-in for the Paper API: a player starts or stops flying. */
public class PlayerToggleFlightEvent extends CancellableEvent {

    private final Player player;
    private final boolean flying;

    public PlayerToggleFlightEvent(Player player, boolean flying) {
        this.player = player;
        this.flying = flying;
    }

    public Player getPlayer() { return player; }
    public boolean isFlying() { return flying; }
}
