// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event;

/** Stand-in for the Paper API: shared state of the cancellable events. */
public abstract class CancellableEvent extends Event implements Cancellable {

    private boolean cancelled;

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
