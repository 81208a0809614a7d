package com.tallenor.modules.flags;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Pure, dependency-free region-scope resolution.
 *
 * <p>A point resolves to the <em>most specific</em> region covering it (highest
 * priority wins, then smallest volume, then case-insensitively smallest id), or
 * to the reserved {@link #GLOBAL_SCOPE} sentinel when no real region covers it.
 * Candidates are populated elsewhere, by {@link RegionScopeService}.
 */
public final class ScopeResolution {

    /**
     * WorldGuard's reserved id for the world-wide region. Treated as a global
     * sentinel, so it never competes as a named scope.
     */
    public static final String GLOBAL_SCOPE = "__global__";

    /**
     * Order over candidates: higher priority first, then lower volume, then
     * case-insensitively smaller id.
     */
    public static final Comparator<RegionCandidate> MOST_SPECIFIC_FIRST =
            Comparator.comparingInt(RegionCandidate::priority).reversed()
                    .thenComparingLong(RegionCandidate::volume)
                    .thenComparing(RegionCandidate::id, String.CASE_INSENSITIVE_ORDER);

    private ScopeResolution() {}

    /**
     * Returns the winning region id for a set of candidates, or
     * {@link #GLOBAL_SCOPE} when the set holds no real region. The global
     * sentinel is accepted among the candidates but never competes.
     */
    public static String resolve(Collection<RegionCandidate> candidates) {
        RegionCandidate winner = null;
        if (candidates != null) {
            for (RegionCandidate candidate : candidates) {
                // isGlobal ignores case, so "__GLOBAL__" is skipped too.
                if (candidate == null || isGlobal(candidate.id())) {
                    continue;
                }
                // The comparison is strict, so on a full tie the first candidate seen stays the
                // winner. A single linear pass replaces a sort.
                if (winner == null || MOST_SPECIFIC_FIRST.compare(candidate, winner) < 0) {
                    winner = candidate;
                }
            }
        }
        return winner == null ? GLOBAL_SCOPE : winner.id();
    }

    /**
     * Returns all real (non-global) candidates ordered most specific first.
     * No spatial deduplication is performed.
     */
    public static List<RegionCandidate> ranked(Collection<RegionCandidate> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return List.of();
        }
        // A stream sort is stable, so full ties keep input order. The returned list is
        // unmodifiable.
        return candidates.stream()
                .filter(candidate -> candidate != null && !isGlobal(candidate.id()))
                .sorted(MOST_SPECIFIC_FIRST)
                .toList();
    }

    /** True when a region id is the reserved global sentinel. */
    public static boolean isGlobal(String regionId) {
        return GLOBAL_SCOPE.equalsIgnoreCase(regionId);
    }

    /**
     * True when {@code storedScope} equals {@code resolvedScope}, compared
     * case-insensitively. A null side never matches.
     */
    public static boolean scopeMatches(String storedScope, String resolvedScope) {
        // No trimming is done, so "spawn " does not match "spawn".
        return storedScope != null && resolvedScope != null && storedScope.equalsIgnoreCase(resolvedScope);
    }
}
