// Stand-in for WorldGuard's LocalPlayer: wraps a Bukkit player.
package com.sk89q.worldguard;

import java.util.UUID;
import org.bukkit.entity.Player;

/** A player as WorldGuard sees it (stand-in). */
public final class LocalPlayer {

    private final Player player;

    public LocalPlayer(Player player) {
        this.player = player;
    }

    public String getName() {
        return player.getName();
    }

    public UUID getUniqueId() {
        return player.getUniqueId();
    }
}
