// Stand-in for Paper's CommandExecutor: runs a command.
package org.bukkit.command;

/** Runs a command; returns whether the usage was right. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
