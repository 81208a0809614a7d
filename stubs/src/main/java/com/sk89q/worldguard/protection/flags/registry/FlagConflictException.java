// Stand-in for WorldGuard's FlagConflictException: a flag name is already taken.
package com.sk89q.worldguard.protection.flags.registry;

/** Thrown when a flag is registered under a name already in use (stand-in). */
public class FlagConflictException extends Exception {

    public FlagConflictException(String message) {
        super(message);
    }
}
