package com.tallenor.util;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Which worlds TalleNor enforces in, from {@code worlds.allowed} and {@code worlds.denied}.
 *
 * <p>A denied world is never enforced; otherwise an empty allowed list means every world, and a
 * non-empty one only the worlds it lists. Names compare case-insensitively.
 */
public final class WorldFilter {

    private static final WorldFilter ALL = new WorldFilter(Set.of(), Set.of());

    private final Set<String> allowed;
    private final Set<String> denied;

    private WorldFilter(Set<String> allowed, Set<String> denied) {
        this.allowed = allowed;
        this.denied = denied;
    }

    /**
     * A filter that enforces everywhere.
     *
     * @return the filter
     */
    public static WorldFilter allowAll() {
        return ALL;
    }

    /**
     * Builds a filter from the configured lists.
     *
     * @param allowed the allowed world names; empty for every world
     * @param denied the denied world names
     * @return the filter
     */
    public static WorldFilter of(List<String> allowed, List<String> denied) {
        return new WorldFilter(normalize(allowed), normalize(denied));
    }

    private static Set<String> normalize(List<String> names) {
        return names == null ? Set.of() : names.stream()
                .filter(name -> name != null && !name.isBlank())
                .map(name -> name.trim().toLowerCase(Locale.ROOT))
                .collect(Collectors.toUnmodifiableSet());
    }

    /**
     * Whether the filter lets every world through.
     *
     * @return {@code true} when neither list names a world
     */
    public boolean allowsEverything() {
        return allowed.isEmpty() && denied.isEmpty();
    }

    /**
     * Whether TalleNor enforces in a world.
     *
     * @param worldName the world's name
     * @return {@code true} when the world passes the filter
     */
    public boolean allows(String worldName) {
        if (worldName == null) {
            return false;
        }
        String name = worldName.toLowerCase(Locale.ROOT);
        return !denied.contains(name) && (allowed.isEmpty() || allowed.contains(name));
    }
}
