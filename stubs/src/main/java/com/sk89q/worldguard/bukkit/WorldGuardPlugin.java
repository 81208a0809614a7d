// Stand-in for WorldGuard's WorldGuardPlugin: only wraps players.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import org.bukkit.entity.Player;

/** WorldGuard's Bukkit plug-in object (stand-in). */
public final class WorldGuardPlugin {

    private static final WorldGuardPlugin INSTANCE = new WorldGuardPlugin();

    private WorldGuardPlugin() {
    }

    public static WorldGuardPlugin inst() {
        return INSTANCE;
    }

    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer(player);
    }
}
