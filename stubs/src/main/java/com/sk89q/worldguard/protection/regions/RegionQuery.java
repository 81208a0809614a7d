// Stand-in for WorldGuard's RegionQuery: tests flags at a location.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;

/** Flag tests against a region container (stand-in). */
public final class RegionQuery {

    private final RegionContainer container;

    RegionQuery(RegionContainer container) {
        this.container = container;
    }

    /** False where any of the flags resolves to DENY at the location, else true. */
    public boolean testBuild(Location location, LocalPlayer subject, StateFlag... flags) {
        RegionManager manager = container.get(location.getExtent());
        if (manager == null) {
            return true;
        }
        ApplicableRegionSet set = manager.getApplicableRegions(location.toVector());
        for (StateFlag flag : flags) {
            if (set.queryState(subject, flag) == StateFlag.State.DENY) {
                return false;
            }
        }
        return true;
    }
}
