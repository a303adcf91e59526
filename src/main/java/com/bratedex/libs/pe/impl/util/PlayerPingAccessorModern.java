/*
 * Static helper that returns a player's ping straight from the Bukkit Player.
 */
package com.bratedex.libs.pe.impl.util;

import org.bukkit.entity.Player;

public class PlayerPingAccessorModern {

  public static int getPing(Player player) {
    return player.getPing();
  }

}
