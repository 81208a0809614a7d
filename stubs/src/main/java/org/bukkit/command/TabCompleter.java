// Stand-in for Paper's TabCompleter: completes a command's arguments.
package org.bukkit.command;

import java.util.List;

/** Suggests completions for the last argument. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
