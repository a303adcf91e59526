/*
 * Contract for reading a client's protocol version by Bukkit Player or by User, and for exposing
 * the connection, decode and encode handler classes.
 */
package com.bratedex.libs.pe.impl.util.viaversion;

import com.bratedex.libs.pe.api.protocol.player.User;

import org.bukkit.entity.Player;
import org.jspecify.annotations.NullMarked;

@NullMarked
public interface ViaVersionAccessor {

    /**
     * Sentinel of -1, outside the range of real protocol numbers.
     */
    int UNKNOWN_PROTOCOL_VERSION = -1;

    int getProtocolVersion(Player player);

    int getProtocolVersion(User user);

    Class<?> getUserConnectionClass();

    Class<?> getBukkitDecodeHandlerClass();

    Class<?> getBukkitEncodeHandlerClass();

}
