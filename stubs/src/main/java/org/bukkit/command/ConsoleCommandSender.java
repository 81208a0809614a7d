// Stand-in for Paper's ConsoleCommandSender: the console, which has every permission.
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Server;

/** The console: named CONSOLE, holds every permission, prints messages as plain text. */
public final class ConsoleCommandSender implements CommandSender {

    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    @Override
    public void sendMessage(Component message) {
        server.print(PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    public boolean hasPermission(String node) {
        // Every node passes here, whereas Bukkit's console still lacks nodes whose default is
        // false.
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
