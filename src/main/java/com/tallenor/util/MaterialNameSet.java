package com.tallenor.util;

import com.tallenor.modules.flags.MaterialFamilyIndex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A set of material names written as exact names or {@code *_SUFFIX} wildcards, matched
 * case-insensitively, with the same name rule as the material family index.
 */
public final class MaterialNameSet {

    private final Set<String> exact;
    private final List<String> suffixes;

    private MaterialNameSet(Set<String> exact, List<String> suffixes) {
        this.exact = exact;
        this.suffixes = suffixes;
    }

    /**
     * Builds a set from configured patterns.
     *
     * @param patterns exact names and {@code *_SUFFIX} wildcards
     * @return the set
     */
    public static MaterialNameSet of(List<String> patterns) {
        Set<String> exact = new HashSet<>();
        List<String> suffixes = new ArrayList<>();
        if (patterns != null) {
            for (String pattern : patterns) {
                if (pattern == null || pattern.isBlank()) {
                    continue;
                }
                String cleaned = MaterialFamilyIndex.clean(pattern);
                if (cleaned.startsWith("*")) {
                    if (cleaned.length() > 1) {
                        suffixes.add(cleaned.substring(1));
                    }
                } else {
                    exact.add(cleaned);
                }
            }
        }
        return new MaterialNameSet(Set.copyOf(exact), List.copyOf(suffixes));
    }

    /**
     * Whether a material name is in the set.
     *
     * @param materialName the material's name
     * @return {@code true} when an exact name or a wildcard matches
     */
    public boolean matches(String materialName) {
        if (materialName == null || materialName.isBlank()) {
            return false;
        }
        String name = MaterialFamilyIndex.clean(materialName);
        return exact.contains(name) || suffixes.stream().anyMatch(name::endsWith);
    }
}
