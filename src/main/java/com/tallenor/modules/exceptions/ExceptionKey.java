package com.tallenor.modules.exceptions;

import java.util.Locale;
import java.util.Optional;

/**
 * Encoding for the per-block exception key map.
 *
 * <p>The key is {@code <world>:<x>:<y>:<z>}. The coordinates are the last three fields and always
 * integers, so the key is parsed from the right, which keeps a world name with colons in it safe.
 */
public final class ExceptionKey {

    public static final char SEPARATOR = ':';

    private ExceptionKey() {
    }

    /** The canonical key for a position. */
    public static String encode(BlockPos position) {
        if (position == null) {
            // A null position gives an empty key, which decode rejects as malformed.
            return "";
        }
        // Example: world key "world" at (10, 64, -3) encodes as "world:10:64:-3".
        return position.worldKey() + SEPARATOR + position.x() + SEPARATOR + position.y() + SEPARATOR + position.z();
    }

    /** The canonical key for a world and coordinates. */
    public static String encode(String world, int x, int y, int z) {
        return encode(new BlockPos(world, x, y, z));
    }

    /**
     * Parse a key back into a position. Empty when the key is malformed rather than thrown, so a
     * corrupt line in exceptions.yml is skipped instead of failing the whole load.
     */
    public static Optional<BlockPos> decode(String key) {
        if (key == null || key.isBlank()) {
            return Optional.empty();
        }
        String trimmed = key.trim();
        int lastZ = trimmed.lastIndexOf(SEPARATOR);
        // Zero or less rejects both a missing separator and an empty world before it.
        if (lastZ <= 0) {
            return Optional.empty();
        }
        // Searching left from the previous separator; "my:world:1:2:3" leaves "my:world" as the
        // world.
        int lastY = trimmed.lastIndexOf(SEPARATOR, lastZ - 1);
        if (lastY <= 0) {
            return Optional.empty();
        }
        int lastX = trimmed.lastIndexOf(SEPARATOR, lastY - 1);
        if (lastX <= 0) {
            return Optional.empty();
        }
        try {
            int x = Integer.parseInt(trimmed.substring(lastX + 1, lastY));
            int y = Integer.parseInt(trimmed.substring(lastY + 1, lastZ));
            // Out-of-range numbers throw NumberFormatException and yield empty; a leading minus
            // such as "-3" parses.
            int z = Integer.parseInt(trimmed.substring(lastZ + 1));
            // The world is lowercased, the same form byKey and removeByKey lowercase their input
            // to.
            String world = trimmed.substring(0, lastX).toLowerCase(Locale.ROOT);
            if (world.isEmpty()) {
                return Optional.empty();
            }
            return Optional.of(new BlockPos(world, x, y, z));
        } catch (NumberFormatException exception) {
            return Optional.empty();
        }
    }

    /** Whether a string is a well-formed encoded key. */
    public static boolean isValid(String key) {
        return decode(key).isPresent();
    }
}
