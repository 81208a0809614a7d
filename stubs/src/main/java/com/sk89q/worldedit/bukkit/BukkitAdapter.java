// Stand-in for WorldEdit's BukkitAdapter: converts Bukkit worlds and locations.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;

/** Converts Bukkit worlds and locations to WorldEdit ones (stand-in). */
public final class BukkitAdapter {

    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        return new World(world.getName());
    }

    /** The location's world and block coordinates. */
    public static Location adapt(org.bukkit.Location location) {
        return new Location(adapt(location.getWorld()),
                BlockVector3.at(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
    }
}
