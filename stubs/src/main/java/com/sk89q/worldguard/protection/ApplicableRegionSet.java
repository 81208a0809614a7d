// Stand-in for WorldGuard's ApplicableRegionSet: the regions at a point and flag resolution over them.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import java.util.Iterator;
import java.util.List;

/** The cuboids containing a point, plus the world's global region as fallback (stand-in). */
public final class ApplicableRegionSet implements Iterable<ProtectedRegion> {

    private static final int MAX_PARENT_DEPTH = 32;

    private final List<ProtectedRegion> regions;
    private final ProtectedRegion global;

    /** Stand-in: the applicable cuboids and the world's global region (may be null). */
    public ApplicableRegionSet(List<ProtectedRegion> regions, ProtectedRegion global) {
        this.regions = List.copyOf(regions);
        this.global = global;
    }

    public int size() {
        return regions.size();
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }

    /**
     * Among the regions setting the flag (themselves or through a parent), the highest priority decides and
     * DENY wins a tie; where none sets it, the global region's own value; else null. The subject is unused.
     */
    public StateFlag.State queryState(LocalPlayer subject, StateFlag flag) {
        if (flag == null) {
            return null;
        }
        StateFlag.State result = null;
        int best = Integer.MIN_VALUE;
        // Every region's value counts for every player in this stub, whereas WorldGuard matches
        // the subject against each flag's region group.
        for (ProtectedRegion region : regions) {
            StateFlag.State value = inherited(region, flag);
            if (value == null) {
                continue;
            }
            if (result == null || region.getPriority() > best) {
                result = value;
                best = region.getPriority();
            } else if (region.getPriority() == best && value == StateFlag.State.DENY) {
                result = value;
            }
        }
        if (result != null) {
            return result;
        }
        return global == null ? null : global.getFlag(flag);
    }

    private static StateFlag.State inherited(ProtectedRegion region, StateFlag flag) {
        ProtectedRegion current = region;
        for (int depth = 0; current != null && depth < MAX_PARENT_DEPTH; depth++) {
            StateFlag.State value = current.getFlag(flag);
            if (value != null) {
                return value;
            }
            current = current.getParent();
        }
        return null;
    }
}
