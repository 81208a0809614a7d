package com.tallenor.modules.flags;

import java.util.Locale;

/**
 * The three-way state a TalleNor flag carries.
 *
 * <ul>
 *   <li>{@link #ALLOW} — an explicit grant.</li>
 *   <li>{@link #DENY} — an explicit prohibition.</li>
 *   <li>{@link #UNSET} — no opinion.</li>
 * </ul>
 */
public enum FlagState {

    ALLOW,
    DENY,
    UNSET;

    /**
     * Parses a flag state from config, accepting the spellings a region owner is likely to type.
     *
     * @param value the configured value, possibly {@code null}
     * @param fallback returned when the value is missing or unrecognised
     */
    public static FlagState parse(String value, FlagState fallback) {
        if (value == null) {
            return fallback;
        }
        // Matching ignores case and surrounding spaces: " Yes " parses as ALLOW.
        return switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "allow", "true", "yes", "on" -> ALLOW;
            case "deny", "false", "no", "off" -> DENY;
            case "unset", "none", "default" -> UNSET;
            // Any other spelling yields the fallback, never an exception.
            default -> fallback;
        };
    }

    /**
     * Whether the state lets an action through; an unset flag means "no opinion" and is
     * therefore permissive.
     */
    public boolean permits() {
        // Only DENY blocks; UNSET lets the action through.
        return this != DENY;
    }

    public String id() {
        // For example, ALLOW gives "allow".
        return name().toLowerCase(Locale.ROOT);
    }
}
