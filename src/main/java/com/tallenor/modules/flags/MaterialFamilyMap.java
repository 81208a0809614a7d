package com.tallenor.modules.flags;

import java.util.EnumMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;

/**
 * Resolves materials to block-interaction flag families using Bukkit's
 * material registry. Building one iterates every block material once; the
 * per-lookup path is a single {@link EnumMap} get.
 */
public final class MaterialFamilyMap {

    private final Map<Material, FlagFamily> byMaterial;

    private MaterialFamilyMap(Map<Material, FlagFamily> byMaterial) {
        this.byMaterial = byMaterial;
    }

    /**
     * Iterates every block material once and memoizes its family. When a logger
     * is supplied, warns about any exact or excluded names that do not match a
     * material on this server.
     */
    public static MaterialFamilyMap build(MaterialFamilyIndex index, Logger logger) {
        // Only block materials that resolve are stored, so a missing key means the material is not
        // gated.
        Map<Material, FlagFamily> resolved = new EnumMap<>(Material.class);
        for (Material material : Material.values()) {
            if (material.isBlock()) {
                FlagFamily family = index.familyOf(material.name());
                if (family != null) {
                    resolved.put(material, family);
                }
            }
        }
        // Warnings never change the built map. A null logger skips them.
        if (logger != null) {
            warnAboutUnknownNames(index, logger);
        }
        return new MaterialFamilyMap(resolved);
    }

    private static void warnAboutUnknownNames(MaterialFamilyIndex index, Logger logger) {
        // Only exact names and exclusions are checked. A wildcard that matches nothing on this
        // server gives no warning.
        index.exactEntries().forEach((name, family) -> {
            if (Material.matchMaterial(name) == null) {
                logger.warning("materials.yml lists '" + name + "' under family '"
                        + family.id() + "', but this server has no such block. The entry is ignored.");
            }
        });
        for (String excluded : index.excludedNames()) {
            if (Material.matchMaterial(excluded) == null) {
                logger.warning("materials.yml excludes '" + excluded
                        + "', but this server has no such block. The entry is ignored.");
            }
        }
    }

    /** Null material or a non-gated material returns null. */
    public FlagFamily familyOf(Material material) {
        return material == null ? null : byMaterial.get(material);
    }

    /** True when no material resolved at all. */
    public boolean isEmpty() {
        return byMaterial.isEmpty();
    }

    /** Number of resolved materials. */
    public int size() {
        return byMaterial.size();
    }

    /** Number of resolved materials in the given family. */
    public int countFor(FlagFamily family) {
        int count = 0;
        // This scans every resolved material on each call. A null family counts 0, since no stored
        // value is null.
        for (FlagFamily value : byMaterial.values()) {
            if (value == family) {
                count++;
            }
        }
        return count;
    }
}
