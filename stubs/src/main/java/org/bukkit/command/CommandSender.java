// Stand-in for Paper's CommandSender: who runs a command.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

/** A player or the console. */
public interface CommandSender {
    void sendMessage(Component message);

    boolean hasPermission(String node);

    String getName();
}
