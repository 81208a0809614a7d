// Stand-in for Paper's Command: a named command.
package org.bukkit.command;

/** A command with a name. */
public class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
