/*
 * On each world unload, drops that world's cached WorldEdit adaptation from the shared
 * RegionAccess, so the cache does not keep holding it once the world is gone.
 */
package com.tallenor.modules.flags;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldUnloadEvent;

/** Clears the cached adapted world when a world unloads. */
public final class WorldCacheListener implements Listener {

    private final RegionAccess regions;

    public WorldCacheListener(RegionAccess regions) {
        this.regions = regions;
    }

    @EventHandler
    public void onUnload(WorldUnloadEvent event) {
        regions.invalidate(event.getWorld());
    }
}
