// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.command;

/** Stand-in for the Paper API: a command declared in a plugin's plugin.yml. */
public class PluginCommand extends Command {

    /**
     * Null until set, whereas in Paper the owning plugin is the executor by default.
     */
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name) {
        super(name);
    }

    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return tabCompleter; }
    public void setTabCompleter(TabCompleter completer) { this.tabCompleter = completer; }
}
