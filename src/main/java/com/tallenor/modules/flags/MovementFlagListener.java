/*
 * Cancels a player's attempt to start elytra gliding when flag enforcement denies USE_ELYTRA at
 * the player's current location, then tells the player about the denial.
 */
package com.tallenor.modules.flags;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityToggleGlideEvent;

/** Cancels disallowed elytra gliding. */
public final class MovementFlagListener implements Listener {

    private final FlagEnforcement enforcement;

    public MovementFlagListener(FlagEnforcement enforcement) {
        this.enforcement = enforcement;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onGlide(EntityToggleGlideEvent event) {
        // Only a player starting to glide is checked; a glide ending and non-player entities pass
        // through, so landing is never blocked by this handler.
        if (!event.isGliding() || !(event.getEntity() instanceof Player player)) {
            return;
        }
        if (!enforcement.denies(player, player.getLocation(), FlagFamily.USE_ELYTRA)) {
            return;
        }
        event.setCancelled(true);
        enforcement.notifyDenied(player, FlagFamily.USE_ELYTRA);
    }
}
