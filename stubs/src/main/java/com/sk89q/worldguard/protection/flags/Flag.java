// Stand-in for WorldGuard's Flag: a named region flag.
package com.sk89q.worldguard.protection.flags;

/** A named region flag holding values of type T (stand-in); equal only to itself. */
public abstract class Flag<T> {

    private final String name;

    protected Flag(String name) {
        // Any name is accepted here, unlike WorldGuard, which throws for an invalid flag name.
        this.name = name;
    }

    public final String getName() {
        return name;
    }
}
