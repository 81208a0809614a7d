package com.tallenor.modules.flags;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The registration-time view of the {@code flags} section: which families register a flag,
 * each family's default state, and the prefix to name them under.
 */
public final class FlagSettings {

    private final String prefix;
    private final List<String> legacyPrefixes;
    private final Set<FlagFamily> enabled;
    private final Map<FlagFamily, FlagState> defaults;

    private FlagSettings(
            String prefix,
            List<String> legacyPrefixes,
            Set<FlagFamily> enabled,
            Map<FlagFamily, FlagState> defaults) {
        this.prefix = prefix;
        this.legacyPrefixes = legacyPrefixes;
        this.enabled = enabled;
        this.defaults = defaults;
    }

    /** Every family on, each with its own default state, under the {@code tallenor} prefix. */
    public static FlagSettings defaults() {
        // With empty maps, every family is enabled and takes its own family default state.
        return parse("tallenor", List.of(), Map.of(), Map.of());
    }

    /**
     * Parses raw config into settings, substituting defaults for anything missing or unreadable so a
     * hand-edited file can never fail to produce a working configuration.
     *
     * @param prefix the configured prefix
     * @param legacyPrefixes older prefixes to still recognise, so existing flags are adopted
     * @param enabled per-family enable flags keyed by family id; only {@code false} switches a family off
     * @param defaults per-family default states keyed by family id
     */
    public static FlagSettings parse(
            String prefix,
            List<String> legacyPrefixes,
            Map<String, Boolean> enabled,
            Map<String, String> defaults) {
        String resolvedPrefix = FlagNames.normalizePrefix(prefix);
        // A null prefix, or a non-blank one that normalises to nothing, falls back to "tallenor".
        // A blank prefix keeps whatever normalizePrefix returned.
        if (resolvedPrefix.isEmpty() && prefix != null && !prefix.trim().isEmpty()) {
            resolvedPrefix = "tallenor";
        } else if (prefix == null) {
            resolvedPrefix = "tallenor";
        }

        // Keys are trimmed and lower-cased before lookup against family ids.
        Map<String, Boolean> enabledById = lowercaseKeys(enabled);
        Map<String, String> defaultsById = lowercaseKeys(defaults);

        Set<FlagFamily> enabledFamilies = EnumSet.noneOf(FlagFamily.class);
        Map<FlagFamily, FlagState> defaultStates = new EnumMap<>(FlagFamily.class);
        for (FlagFamily family : FlagFamily.values()) {
            // A family missing from config is enabled; only an explicit false disables it.
            if (enabledById.getOrDefault(family.id(), Boolean.TRUE)) {
                enabledFamilies.add(family);
            }
            // A missing or unrecognised value takes the family's own default, not UNSET.
            defaultStates.put(family, FlagState.parse(defaultsById.get(family.id()), family.defaultState()));
        }

        // Wrapped as unmodifiable so the getters can return these collections directly.
        return new FlagSettings(
                resolvedPrefix,
                FlagNames.normalizePrefixes(legacyPrefixes),
                Collections.unmodifiableSet(enabledFamilies),
                Collections.unmodifiableMap(defaultStates));
    }

    private static <V> Map<String, V> lowercaseKeys(Map<String, V> source) {
        if (source == null || source.isEmpty()) {
            return Map.of();
        }
        Map<String, V> result = new LinkedHashMap<>();
        source.forEach((key, value) -> {
            // Null keys and values are dropped. Keys that collide after lower-casing, such as
            // "Build" and "build", keep the last one in iteration order.
            if (key != null && value != null) {
                result.put(key.trim().toLowerCase(Locale.ROOT), value);
            }
        });
        return result;
    }

    public String prefix() {
        return prefix;
    }

    public List<String> legacyPrefixes() {
        return legacyPrefixes;
    }

    public boolean isEnabled(FlagFamily family) {
        return enabled.contains(family);
    }

    public Set<FlagFamily> enabledFamilies() {
        return enabled;
    }

    /** The state a brand-new flag starts from. {@link FlagState#UNSET} is treated as deny here. */
    public FlagState defaultState(FlagFamily family) {
        FlagState state = defaults.getOrDefault(family, family.defaultState());
        // A brand-new StateFlag needs a boolean default, so UNSET has to collapse to one side.
        // Here it becomes deny.
        return state == FlagState.UNSET ? FlagState.DENY : state;
    }

    public List<String> candidates(FlagFamily family) {
        return FlagNames.candidates(family, prefix, legacyPrefixes);
    }

    public String canonicalName(FlagFamily family) {
        return FlagNames.canonical(family, prefix);
    }
}
