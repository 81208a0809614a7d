// Stand-in for WorldGuard's WorldGuard: the current instance with its flag registry and region container.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import java.io.File;

/** The running WorldGuard (stand-in); {@link #start(File)} makes a fresh one current. */
public final class WorldGuard {

    private static volatile WorldGuard current;

    private final FlagRegistry flagRegistry = new FlagRegistry();
    private final Platform platform;

    private WorldGuard(File serverFolder) {
        this.platform = new Platform(new RegionContainer(serverFolder, flagRegistry));
    }

    /** Stand-in: creates a fresh instance over a server folder and makes it current. */
    public static WorldGuard start(File serverFolder) {
        WorldGuard instance = new WorldGuard(serverFolder);
        current = instance;
        return instance;
    }

    /** The current instance; IllegalStateException before any {@link #start(File)}. */
    public static WorldGuard getInstance() {
        WorldGuard instance = current;
        if (instance == null) {
            throw new IllegalStateException("WorldGuard has not been started");
        }
        return instance;
    }

    public FlagRegistry getFlagRegistry() {
        return flagRegistry;
    }

    public Platform getPlatform() {
        return platform;
    }

    /** The platform side of WorldGuard: gives the region container. */
    public static final class Platform {

        private final RegionContainer regionContainer;

        private Platform(RegionContainer regionContainer) {
            this.regionContainer = regionContainer;
        }

        public RegionContainer getRegionContainer() {
            return regionContainer;
        }
    }
}
