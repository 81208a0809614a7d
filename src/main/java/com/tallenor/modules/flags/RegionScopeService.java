package com.tallenor.modules.flags;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

/**
 * Region-specific services built on {@link RegionAccess}, kept out of
 * {@link ScopeResolution} so that resolution logic stays free of WorldGuard
 * types. These thin wrappers adapt WorldGuard's region set and region objects
 * into the plain {@link RegionCandidate} records the resolution logic ranks.
 */
public final class RegionScopeService {

    private final RegionAccess regions;

    public RegionScopeService(RegionAccess regions) {
        this.regions = regions;
    }

    /**
     * Resolves the most specific region id covering a location. Returns
     * {@code "__global__"} when nothing applies.
     */
    public String resolve(Location location) {
        // An empty candidate list resolves to "__global__". A missing manager and a point covered
        // by no region both give that result.
        return ScopeResolution.resolve(candidates(location));
    }

    /**
     * Collects every applicable region at a location as plain candidates. Empty
     * when no region set is available or nothing applies.
     */
    public List<RegionCandidate> candidates(Location location) {
        ApplicableRegionSet applicable = regions.applicable(location);
        // A null set and an empty set both give an empty list.
        if (applicable == null || applicable.size() == 0) {
            return List.of();
        }
        List<RegionCandidate> candidates = new ArrayList<>(applicable.size());
        for (ProtectedRegion region : applicable) {
            // Null regions are skipped. A global region, if the set yields one, is kept here and
            // left for ScopeResolution to filter.
            if (region != null) {
                candidates.add(toCandidate(region));
            }
        }
        return candidates;
    }

    /** All candidates at a location, ranked most-specific-first, global excluded. */
    public List<RegionCandidate> ranked(Location location) {
        return ScopeResolution.ranked(candidates(location));
    }

    /**
     * True when {@code location} resolves to the same scope as {@code storedScope}.
     * The location is resolved independently and the two scopes are compared;
     * a null or blank stored scope never matches.
     */
    public boolean matchesScope(Location location, String storedScope) {
        if (storedScope == null || storedScope.isBlank()) {
            return false;
        }
        // Case is ignored. A stored "__global__" matches any location that no region covers.
        return ScopeResolution.scopeMatches(storedScope, resolve(location));
    }

    /** Adapts a WorldGuard region to a plain candidate at its block coordinates. */
    public static RegionCandidate toCandidate(ProtectedRegion region) {
        BlockVector3 min = region.getMinimumPoint();
        BlockVector3 max = region.getMaximumPoint();
        // Volume comes from the minimum and maximum points, so every region ranks by its bounding
        // box.
        return new RegionCandidate(
                region.getId(),
                region.getPriority(),
                RegionCandidate.volumeOf(min.x(), min.y(), min.z(), max.x(), max.y(), max.z()));
    }
}
