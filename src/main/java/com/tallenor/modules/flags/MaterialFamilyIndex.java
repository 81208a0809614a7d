package com.tallenor.modules.flags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Maps material names to block-interaction flag families, preserving the order
 * rules are written. Pure data logic; no Bukkit {@code Material} is touched.
 */
public final class MaterialFamilyIndex {

    /** A wildcard rule: any material name ending with {@code suffix} matches. */
    public record SuffixRule(String suffix, FlagFamily family) {
        /**
         * A null suffix becomes empty. Uppercasing here matches the form that clean gives material
         * names, so matches compares like with like.
         */
        public SuffixRule {
            suffix = suffix == null ? "" : suffix.toUpperCase(Locale.ROOT);
        }

        public boolean matches(String materialName) {
            // An empty suffix, from a bare "*" entry or a null, matches nothing rather than every
            // name.
            return !suffix.isEmpty() && materialName.endsWith(suffix);
        }
    }

    private final Map<String, FlagFamily> exact;
    private final List<SuffixRule> wildcards;
    private final Set<String> excluded;

    private MaterialFamilyIndex(
            Map<String, FlagFamily> exact,
            List<SuffixRule> wildcards,
            Set<String> excluded) {
        this.exact = exact;
        this.wildcards = wildcards;
        this.excluded = excluded;
    }

    /** The plugin's default catalog of material names per family. */
    public static Map<FlagFamily, List<String>> builtInEntries() {
        Map<FlagFamily, List<String>> defaults = new EnumMap<>(FlagFamily.class);
        defaults.put(FlagFamily.TRAPDOORS, List.of("*_TRAPDOOR"));
        defaults.put(FlagFamily.DOORS, List.of("*_DOOR"));
        defaults.put(FlagFamily.FURNACES, List.of("FURNACE", "SMOKER", "BLAST_FURNACE"));
        defaults.put(FlagFamily.CRAFTING_TABLES, List.of("CRAFTING_TABLE", "CRAFTER"));
        defaults.put(FlagFamily.ANVILS, List.of("ANVIL", "CHIPPED_ANVIL", "DAMAGED_ANVIL"));
        defaults.put(FlagFamily.STONECUTTERS, List.of("STONECUTTER"));
        defaults.put(FlagFamily.SMITHING_TABLES, List.of("SMITHING_TABLE"));
        defaults.put(FlagFamily.GRINDSTONES, List.of("GRINDSTONE"));
        defaults.put(FlagFamily.LOOMS, List.of("LOOM"));
        defaults.put(FlagFamily.CARTOGRAPHY_TABLES, List.of("CARTOGRAPHY_TABLE"));
        defaults.put(FlagFamily.BREWING_STANDS, List.of("BREWING_STAND"));
        defaults.put(FlagFamily.ENCHANTING_TABLES, List.of("ENCHANTING_TABLE"));
        defaults.put(FlagFamily.BARRELS, List.of("BARREL"));
        return Collections.unmodifiableMap(defaults);
    }

    /** Builds an index from the built-in catalog with no overrides or excludes. */
    public static MaterialFamilyIndex builtIn() {
        // No overrides and no excludes, so every block-interaction family uses builtInEntries
        // unchanged.
        return of(Map.of(), List.of());
    }

    /**
     * Builds an index. {@code overrides} maps a family id (e.g. {@code doors})
     * to a replacement list of material names or {@code *_SUFFIX} wildcards;
     * families absent from the map keep their built-in entries. Names in
     * {@code exclude} never resolve to any family.
     */
    public static MaterialFamilyIndex of(
            Map<String, List<String>> overrides,
            List<String> exclude) {
        Map<String, FlagFamily> exact = new LinkedHashMap<>();
        List<SuffixRule> wildcards = new ArrayList<>();
        Set<String> excluded = new LinkedHashSet<>();

        // Null and blank entries are dropped. The rest are cleaned, so "minecraft:oak-door" and
        // "OAK_DOOR" exclude the same key.
        if (exclude != null) {
            for (String name : exclude) {
                if (name != null && !name.isBlank()) {
                    excluded.add(clean(name));
                }
            }
        }

        // normalize override keys to family ids
        Map<String, List<String>> normalizedOverrides = new LinkedHashMap<>();
        if (overrides != null) {
            overrides.forEach((key, value) -> {
                if (key != null && value != null) {
                    // " Doors " becomes "doors". A later key that normalizes to the same id
                    // replaces an earlier one. A null list is dropped, so that family keeps its
                    // built-in entries.
                    normalizedOverrides.put(key.trim().toLowerCase(Locale.ROOT), value);
                }
            });
        }

        Map<FlagFamily, List<String>> builtIn = builtInEntries();
        for (FlagFamily family : FlagFamily.values()) {
            // Only block-interaction families get entries. An override under any other id, or an
            // id no family has, is never read.
            if (!family.isBlockInteraction()) {
                continue;
            }
            // This tests containsKey, not for null. An override with an empty list therefore
            // clears the family instead of falling back to the built-ins.
            List<String> entries = normalizedOverrides.containsKey(family.id())
                    ? normalizedOverrides.get(family.id())
                    : builtIn.getOrDefault(family, List.of());
            for (String entry : entries) {
                if (entry == null || entry.isBlank()) {
                    continue;
                }
                String cleaned = clean(entry);
                // "*_door" cleans to "*_DOOR", giving the suffix "_DOOR". Only a leading star
                // makes a wildcard; a star anywhere else stays part of an exact name.
                if (cleaned.startsWith("*")) {
                    wildcards.add(new SuffixRule(cleaned.substring(1), family));
                } else {
                    // Families are visited in enum declaration order. A name listed under two
                    // families stays with the earlier-declared one, and wildcard order follows the
                    // same family order.
                    exact.putIfAbsent(cleaned, family);
                }
            }
        }

        return new MaterialFamilyIndex(
                Collections.unmodifiableMap(exact), List.copyOf(wildcards), Collections.unmodifiableSet(excluded));
    }

    /**
     * Normalizes a material name: trims, uppercases, turns dashes into
     * underscores, and strips any namespace prefix such as {@code minecraft:}.
     */
    public static String clean(String name) {
        // " minecraft:oak-door" becomes "OAK_DOOR". Only the text after the first colon is kept.
        // The name must not be null.
        String value = name.trim().toUpperCase(Locale.ROOT).replace('-', '_');
        int colon = value.indexOf(':');
        return colon >= 0 ? value.substring(colon + 1) : value;
    }

    /**
     * Returns the family a material name maps to, or {@code null} if it cannot
     * be used for flag resolution. Exclusions take precedence, then exact
     * matches, then wildcard rules in the order they were configured.
     */
    public FlagFamily familyOf(String materialName) {
        if (materialName == null || materialName.isBlank()) {
            return null;
        }
        String key = clean(materialName);
        // Exclusions are checked before exact names and wildcards, so an excluded name stays
        // unresolved even when a wildcard covers it.
        if (excluded.contains(key)) {
            return null;
        }
        FlagFamily direct = exact.get(key);
        if (direct != null) {
            return direct;
        }
        // The first matching rule wins. Rules run in family declaration order, then in list order
        // within a family.
        for (SuffixRule rule : wildcards) {
            if (rule.matches(key)) {
                return rule.family();
            }
        }
        return null;
    }

    /** Exact (non-wildcard) name-to-family map, for introspection. */
    public Map<String, FlagFamily> exactEntries() {
        return exact;
    }

    /** Wildcard rules, in evaluation order, for introspection. */
    public List<SuffixRule> wildcardRules() {
        return wildcards;
    }

    /** Excluded names, for introspection. */
    public Set<String> excludedNames() {
        return excluded;
    }
}
