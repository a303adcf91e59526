// Stand-in for the Paper API, written for this project; see README.md.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

/** Stand-in for the Paper API: a chat line; when no handler cancels it, everyone sees it. */
public class AsyncChatEvent extends CancellableEvent {

    private final Player player;
    private final Component message;

    public AsyncChatEvent(Player player, Component message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() { return player; }
    /**
     * Read-only here; Paper's event also lets handlers replace the message.
     */
    public Component message() { return message; }
}
