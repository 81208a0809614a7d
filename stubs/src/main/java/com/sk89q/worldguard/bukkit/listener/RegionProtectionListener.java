// Stand-in for WorldGuard's RegionProtectionListener: denies right-clicks on blocks where use flags deny.
package com.sk89q.worldguard.bukkit.listener;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.regions.RegionQuery;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;

/** Cancels a right-click on a block where USE, INTERACT or CHEST_ACCESS is denied (stand-in). */
public final class RegionProtectionListener implements Listener {

    public RegionProtectionListener() {
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK || block == null) {
            return;
        }
        LocalPlayer subject = WorldGuardPlugin.inst().wrapPlayer(event.getPlayer());
        RegionQuery query = WorldGuard.getInstance().getPlatform().getRegionContainer().createQuery();
        // Unlike WorldGuard's listener, which picks flags by block kind and messages the player,
        // this stub tests all three flags on any block and sends nothing.
        if (!query.testBuild(BukkitAdapter.adapt(block.getLocation()), subject,
                Flags.USE, Flags.INTERACT, Flags.CHEST_ACCESS)) {
            event.setCancelled(true);
        }
    }
}
