// Stand-in for Paper's PluginCommand: a command declared in plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** A plug-in's command with its executor, tab completer and aliases. */
public final class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter tabCompleter;
    private List<String> aliases = new ArrayList<>();

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        // Null until set in this stub, whereas Paper defaults to the owning plug-in.
        return executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
    }
}
