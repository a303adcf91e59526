// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

/** Stand-in for the Paper API: a loaded plugin. */
public interface Plugin {

    String getName();

    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();

    Server getServer();
}
