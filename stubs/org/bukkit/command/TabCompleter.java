// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.command;

import java.util.List;

/** Stand-in for the Paper API: offers completions for a command's last argument. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
