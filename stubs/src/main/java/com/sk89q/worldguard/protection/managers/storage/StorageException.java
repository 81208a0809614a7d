// Stand-in for WorldGuard's StorageException: regions could not be stored.
package com.sk89q.worldguard.protection.managers.storage;

/** Thrown when regions cannot be read or written (stand-in). */
public class StorageException extends Exception {

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
