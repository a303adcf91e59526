/*
 * Forwards Paper's spawn-location and join events to an InternalBukkitListener built from the
 * plugin. Pre-join handling runs when the spawn location is chosen, and post-join handling runs on
 * join. Both handlers use LOWEST priority, so they run before other listeners of the same events.
 */
package com.bratedex.libs.pe.impl.bukkit;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.ApiStatus;
import org.jspecify.annotations.NullMarked;
import org.spigotmc.event.player.PlayerSpawnLocationEvent;

@NullMarked
@ApiStatus.Internal
public class InternalPaperListener implements Listener {

  private final InternalBukkitListener delegate;

  public InternalPaperListener(final Plugin plugin) {
    this.delegate = new InternalBukkitListener(plugin);
  }

  @EventHandler(priority = EventPriority.LOWEST)
  public void onSpawnLocation(PlayerSpawnLocationEvent event) {
    this.delegate.onPreJoin(event.getPlayer());
  }

  @EventHandler(priority = EventPriority.LOWEST)
  public void onJoin(final PlayerJoinEvent event) {
    this.delegate.onPostJoin(event.getPlayer());
  }
}
