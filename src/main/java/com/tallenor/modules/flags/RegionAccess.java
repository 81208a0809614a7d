package com.tallenor.modules.flags;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Adaptation layer between the flags system and WorldGuard's region container.
 *
 * <p>Instances are obtained through {@link #create()}, which returns {@code null}
 * when WorldGuard is not available; callers must treat that as "no regions".
 */
public final class RegionAccess {

    /** WorldGuard's sentinel id for the world-wide (global) region. */
    private static final String GLOBAL_REGION_ID = "__global__";

    private final RegionContainer container;
    /**
     * Keyed by world UID. An entry stays until invalidate or invalidateAll removes it.
     */
    private final Map<UUID, World> adaptedWorlds = new ConcurrentHashMap<>();

    private RegionAccess(RegionContainer container) {
        this.container = container;
    }

    /**
     * Binds to WorldGuard, or returns {@code null} when it is absent or not yet
     * initialized. Never throws on a missing plugin.
     */
    public static RegionAccess create() {
        try {
            RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
            return container == null ? null : new RegionAccess(container);
        } catch (RuntimeException | LinkageError e) {
            return null;
        }
    }

    /** Drops the cached adapted world for an unloaded world. */
    public void invalidate(org.bukkit.World world) {
        if (world != null) {
            adaptedWorlds.remove(world.getUID());
        }
    }

    /** Drops all cached adapted worlds. */
    public void invalidateAll() {
        adaptedWorlds.clear();
    }

    /** Adapts a Bukkit world once and reuses the WorldEdit world afterwards. */
    private World adapt(org.bukkit.World world) {
        // ConcurrentHashMap.computeIfAbsent runs the adapter at most once per UID, even under
        // concurrent lookups.
        return adaptedWorlds.computeIfAbsent(world.getUID(), uid -> BukkitAdapter.adapt(world));
    }

    /** The region manager for a world, or null when the world has none. */
    public RegionManager manager(org.bukkit.World world) {
        if (world == null) {
            return null;
        }
        return container.get(adapt(world));
    }

    /** True when the world's region manager holds at least one region. */
    public boolean hasRegions(org.bukkit.World world) {
        RegionManager manager = manager(world);
        return manager != null && manager.size() > 0;
    }

    /**
     * The regions applicable at a location, or null when the location is null
     * or its world has no region manager.
     */
    public ApplicableRegionSet applicable(Location location) {
        if (location == null) {
            return null;
        }
        RegionManager manager = manager(location.getWorld());
        if (manager == null) {
            return null;
        }
        return manager.getApplicableRegions(position(location));
    }

    /** WorldGuard position for a Bukkit location's block coordinates. */
    public static BlockVector3 position(Location location) {
        // getBlockX floors, so x = -0.5 maps to block -1, not 0.
        return BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** The world's global region, or null when unavailable. */
    public ProtectedRegion globalRegion(org.bukkit.World world) {
        RegionManager manager = manager(world);
        // Null when the manager holds no region under the global id.
        return manager == null ? null : manager.getRegion(GLOBAL_REGION_ID);
    }

    /** Wraps a player for WorldGuard queries, or null for a null player. */
    public LocalPlayer wrap(Player player) {
        return player == null ? null : WorldGuardPlugin.inst().wrapPlayer(player);
    }

    /** Direct container access. */
    public RegionContainer container() {
        return container;
    }
}
