// Stand-in for WorldGuard's FlagRegistry: flags by case-insensitive name, closed after plug-ins load.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The registered flags, starting with the built-ins (stand-in). */
public final class FlagRegistry implements Iterable<Flag<?>> {

    private final Map<String, Flag<?>> flags = new LinkedHashMap<>();
    private boolean closed;

    public FlagRegistry() {
        for (Flag<?> flag : List.of(Flags.BUILD, Flags.USE, Flags.INTERACT, Flags.CHEST_ACCESS)) {
            flags.put(key(flag.getName()), flag);
        }
    }

    /** The flag of that name, ignoring case, or null. */
    public synchronized Flag<?> get(String name) {
        return name == null ? null : flags.get(key(name));
    }

    /** Adds a flag; FlagConflictException when the name is taken, IllegalStateException once closed. */
    public synchronized void register(Flag<?> flag) throws FlagConflictException {
        if (closed) {
            throw new IllegalStateException("The flag registry is closed; register flags in onLoad()");
        }
        String key = key(flag.getName());
        if (flags.containsKey(key)) {
            throw new FlagConflictException("A flag named '" + flag.getName() + "' is already registered");
        }
        flags.put(key, flag);
    }

    /** Stand-in: refuses further registrations. */
    public synchronized void close() {
        closed = true;
    }

    @Override
    public synchronized Iterator<Flag<?>> iterator() {
        return List.copyOf(flags.values()).iterator();
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
