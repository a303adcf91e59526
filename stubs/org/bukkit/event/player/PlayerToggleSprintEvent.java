// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** Stand-in for the Paper API: a player starts or stops sprinting. */
public class PlayerToggleSprintEvent extends CancellableEvent {

    private final Player player;
    private final boolean sprinting;

    public PlayerToggleSprintEvent(Player player, boolean sprinting) {
        this.player = player;
        this.sprinting = sprinting;
    }

    public Player getPlayer() { return player; }
    public boolean isSprinting() { return sprinting; }
}
