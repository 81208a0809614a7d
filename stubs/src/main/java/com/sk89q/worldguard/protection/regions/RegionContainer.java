// Stand-in for WorldGuard's RegionContainer: one region manager per world, read from regions.yml.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.managers.RegionManager;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Region managers by world name, each read from its file on first use (stand-in). */
public final class RegionContainer {

    private final File serverFolder;
    private final FlagRegistry registry;
    private final Map<String, RegionManager> managers = new ConcurrentHashMap<>();

    public RegionContainer(File serverFolder, FlagRegistry registry) {
        this.serverFolder = serverFolder;
        this.registry = registry;
    }

    /** The world's manager (empty when it has no file); null for a null world. */
    public RegionManager get(World world) {
        if (world == null) {
            return null;
        }
        return managers.computeIfAbsent(world.getName(), name -> RegionManager.load(name,
                new File(serverFolder, "plugins/WorldGuard/worlds/" + name + "/regions.yml"), registry));
    }

    public RegionQuery createQuery() {
        return new RegionQuery(this);
    }
}
