package com.tallenor.modules.flags;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * Queries WorldGuard region flags.
 *
 * <p>It answers two questions: is a family's flag usable, and what does the
 * governing region set currently say for a player and location.
 */
public final class FlagQueryService {

    /** Bounds the parent-chain walk so a cycle of parents cannot loop forever. */
    private static final int MAX_PARENT_DEPTH = 16;

    private final RegionAccess regions;
    private final RegisteredFlags flags;

    public FlagQueryService(RegionAccess regions, RegisteredFlags flags) {
        this.regions = regions;
        this.flags = flags;
    }

    public RegisteredFlags flags() {
        return flags;
    }

    public RegionAccess regions() {
        return regions;
    }

    /** Whether the family's flag is usable. */
    public boolean isActive(FlagFamily family) {
        return flags.isUsable(family);
    }

    /**
     * Resolves the effective state of a family for a player at a location.
     *
     * <p>A flag not set by any governing region stays UNSET even with a
     * registered default.
     */
    public FlagState state(Player player, Location location, FlagFamily family) {
        StateFlag flag = flags.flag(family);
        // A null flag means the family has no flag to read, so it resolves to UNSET.
        if (flag == null || location == null) {
            return FlagState.UNSET;
        }
        World world = location.getWorld();
        if (world == null || !regions.hasRegions(world)) {
            // No regions for this world: nothing to enforce.
            return FlagState.UNSET;
        }
        ApplicableRegionSet set = regions.applicable(location);
        if (set == null) {
            return FlagState.UNSET;
        }
        // The explicit-set check runs before queryState, so a registered default alone never
        // produces ALLOW or DENY.
        if (!isExplicitlySet(set, world, flag)) {
            return FlagState.UNSET;
        }
        LocalPlayer subject = regions.wrap(player);
        // Any result other than ALLOW or DENY, including null, becomes UNSET.
        StateFlag.State state = set.queryState(subject, flag);
        if (state == StateFlag.State.ALLOW) {
            return FlagState.ALLOW;
        }
        return state == StateFlag.State.DENY ? FlagState.DENY : FlagState.UNSET;
    }

    /** Whether the resolved state permits the action. */
    public boolean permits(Player player, Location location, FlagFamily family) {
        return state(player, location, family).permits();
    }

    /** Whether a region explicitly ALLOWs. */
    public boolean explicitlyAllows(Player player, Location location, FlagFamily family) {
        return state(player, location, family) == FlagState.ALLOW;
    }

    /**
     * Whether some applicable region, or the world's global region, sets the
     * flag itself or through a parent.
     */
    private boolean isExplicitlySet(ApplicableRegionSet set, World world, StateFlag flag) {
        for (ProtectedRegion region : set) {
            if (setsFlag(region, flag)) {
                return true;
            }
        }
        // The global region is checked last. setsFlag returns false for a null region.
        return setsFlag(regions.globalRegion(world), flag);
    }

    /** Walks a region's parent chain, bounded by {@link #MAX_PARENT_DEPTH}. */
    private boolean setsFlag(ProtectedRegion region, StateFlag flag) {
        int depth = 0;
        ProtectedRegion current = region;
        // At most 16 regions are examined, counting the region itself. A flag set only on a deeper
        // parent reads as not set.
        while (current != null && depth++ < MAX_PARENT_DEPTH) {
            if (current.getFlag(flag) != null) {
                return true;
            }
            current = current.getParent();
        }
        return false;
    }

    /**
     * Whether WorldGuard's own build/use answer for this player at this block
     * is negative right now, independent of any TalleNor flag.
     */
    public boolean worldGuardWouldDeny(Player player, Location location) {
        // Missing player, location or world never counts as a WorldGuard denial.
        if (player == null || location == null || location.getWorld() == null) {
            return false;
        }
        try {
            LocalPlayer subject = regions.wrap(player);
            if (subject == null) {
                return false;
            }
            var query = regions.container().createQuery();
            // testBuild is tested against USE, INTERACT and CHEST_ACCESS. It is negated so that
            // true means WorldGuard denies.
            return !query.testBuild(BukkitAdapter.adapt(location), subject,
                    Flags.USE,
                    Flags.INTERACT,
                    Flags.CHEST_ACCESS);
        } catch (RuntimeException | LinkageError ignored) {
            // Runtime failures and linkage errors, such as absent or mismatched WorldGuard
            // classes, read as "would not deny".
            return false;
        }
    }
}
