// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.command;

/** Stand-in for the Paper API: the server console, which holds every permission. */
public interface ConsoleCommandSender extends CommandSender {
}
