// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

/** Stand-in for the Paper API: who runs a command: a player or the console. */
public interface CommandSender {

    String getName();

    void sendMessage(String message);

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
