package com.tallenor.api;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The snapshot other plugins can read without importing any module-private class.
 */
public interface TalleNorQuery {

    /** The flag families, by id. */
    List<String> families();

    /** Whether a family with the given id is registered. */
    boolean isFlagRegistered(String family);

    /** The full name a family is registered under. */
    String flagName(String family);

    /** Whether the flag allows the player at the location. */
    boolean isAllowed(Player player, Location location, String flag);

    /** Whether the flag allows the location. */
    boolean isAllowed(Location location, String flag);

    /** The id of the region resolved at the location. */
    String resolveRegionId(Location location);

    /** Whether a block exception applies at the location. */
    boolean hasBlockException(Location location);
}
