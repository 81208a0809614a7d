package com.tallenor.modules.flags;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Deterministic normalisation for the configurable flag prefix.
 *
 * <p>The prefix is user text that becomes part of flag names, so it is
 * admitted only as lowercase ASCII alphanumerics separated by single hyphens.
 */
public final class FlagNames {

    /** Maximum length of a full flag name. */
    public static final int MAX_LENGTH = 40;

    private FlagNames() {
    }

    /**
     * Normalises a raw prefix into a name component. Letters are lowered,
     * each run of other characters becomes a single hyphen, and leading or
     * trailing hyphens are dropped, so {@code "My Server_"} becomes
     * {@code "my-server"}.
     */
    public static String normalizePrefix(String raw) {
        if (raw == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(raw.length());
        // Starting as true means leading separators add no hyphen, so "__a" becomes "a".
        boolean lastWasHyphen = true;
        // Only a-z and 0-9 survive after lower-casing, so non-ASCII letters act as separators. For
        // example, "café" becomes "caf-" and then "caf".
        for (char c : raw.trim().toLowerCase(Locale.ROOT).toCharArray()) {
            if (isNameChar(c)) {
                out.append(c);
                lastWasHyphen = false;
            } else if (!lastWasHyphen) {
                out.append('-');
                lastWasHyphen = true;
            }
        }
        int length = out.length();
        // Runs of separators collapse, so at most one trailing hyphen remains here.
        while (length > 0 && out.charAt(length - 1) == '-') {
            out.setLength(--length);
        }
        return out.toString();
    }

    /** Whether a character survives normalisation. */
    private static boolean isNameChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
    }

    /**
     * Joins a prefix and a suffix into a full name, normalising both sides and
     * truncating to {@link #MAX_LENGTH}. An empty prefix yields the bare
     * suffix.
     */
    public static String join(String prefix, String suffix) {
        String normalizedPrefix = normalizePrefix(prefix);
        // The suffix goes through the same normalisation. A suffix like "use-doors" passes
        // unchanged.
        String normalizedSuffix = normalizePrefix(suffix);
        // An empty prefix and an empty suffix give "", which addIfUsable drops.
        String joined = normalizedPrefix.isEmpty()
                ? normalizedSuffix
                : normalizedPrefix + '-' + normalizedSuffix;
        // With a 39-character prefix, "<prefix>-use-doors" cuts to "<prefix>-" and is then
        // stripped to 39 characters. Names that differ only past character 40 become equal.
        if (joined.length() > MAX_LENGTH) {
            joined = joined.substring(0, MAX_LENGTH);
            // Truncation can leave a trailing hyphen; strip it so the name
            // ends on an alphanumeric.
            int end = joined.length();
            while (end > 0 && joined.charAt(end - 1) == '-') {
                end--;
            }
            joined = joined.substring(0, end);
        }
        return joined;
    }

    /**
     * Full flag-name candidates for one family: the configured prefix with
     * each suffix first, then each legacy prefix with each suffix.
     */
    public static List<String> candidates(FlagFamily family, String prefix, List<String> legacyPrefixes) {
        // The LinkedHashSet keeps configured-prefix names first and drops repeats, for example
        // when a legacy prefix equals the configured one.
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (String suffix : family.suffixes()) {
            addIfUsable(out, join(prefix, suffix));
        }
        // A null legacy list yields only configured-prefix names.
        if (legacyPrefixes != null) {
            for (String legacy : legacyPrefixes) {
                for (String suffix : family.suffixes()) {
                    addIfUsable(out, join(legacy, suffix));
                }
            }
        }
        return List.copyOf(out);
    }

    /** The canonical name: configured prefix plus the family's canonical suffix. */
    public static String canonical(FlagFamily family, String prefix) {
        return join(prefix, family.canonicalSuffix());
    }

    private static void addIfUsable(LinkedHashSet<String> out, String name) {
        // Never keep an empty name.
        if (!name.isEmpty()) {
            out.add(name);
        }
    }

    /** Normalises and de-duplicates the list of legacy prefixes. */
    public static List<String> normalizePrefixes(List<String> raw) {
        // Null or empty input gives an empty list. Entries that normalise to "" are dropped, and
        // first-occurrence order is kept.
        if (raw == null || raw.isEmpty()) {
            return List.of();
        }
        LinkedHashSet<String> out = new LinkedHashSet<>();
        for (String value : raw) {
            String normalized = normalizePrefix(value);
            if (!normalized.isEmpty()) {
                out.add(normalized);
            }
        }
        return List.copyOf(out);
    }

    /** Candidate names across every family. */
    public static List<String> allCandidates(String prefix, List<String> legacyPrefixes) {
        // This is a plain list, so a name produced by two families appears twice.
        List<String> out = new ArrayList<>();
        for (FlagFamily family : FlagFamily.values()) {
            out.addAll(candidates(family, prefix, legacyPrefixes));
        }
        return List.copyOf(out);
    }
}
