package com.tallenor.modules.flags;

import com.tallenor.modules.exceptions.ExceptionService;

import java.util.function.Supplier;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Enforces the interaction flags: right-clicking a block whose family is denied in the region.
 *
 * <p>Registered with {@code ignoreCancelled}, so an event another listener already cancelled is
 * left alone. A block covered by an exception is never refused.
 */
public final class InteractionFlagListener implements Listener {

    private final FlagEnforcement enforcement;
    private final MaterialFamilyMap materials;
    private final Supplier<ExceptionService> exceptions;

    public InteractionFlagListener(FlagEnforcement enforcement, MaterialFamilyMap materials,
            Supplier<ExceptionService> exceptions) {
        this.enforcement = enforcement;
        this.materials = materials;
        this.exceptions = exceptions;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        // Only the main hand, so an offhand fallback does not fire the handler twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        // Only right-clicks on a block are checked.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }
        // Blocks mapped to no family are not governed by any flag.
        FlagFamily family = materials.familyOf(block.getType());
        if (family == null) {
            return;
        }
        Player player = event.getPlayer();
        // Enforcement is asked first, so the exception service is only consulted for clicks that
        // would otherwise be refused.
        if (!enforcement.denies(player, block.getLocation(), family)) {
            return;
        }
        ExceptionService exceptionService = exceptions.get();
        // Without an exception service there are no exceptions, and the denial stands.
        if (exceptionService != null && exceptionService.appliesAt(block)) {
            return;
        }
        event.setCancelled(true);
        // Deny the use of the clicked block explicitly as well.
        event.setUseInteractedBlock(Event.Result.DENY);
        // The player is told only once the event is actually cancelled.
        enforcement.notifyDenied(player, family);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Drops whatever enforcement keeps for this player once they leave.
        enforcement.forget(event.getPlayer().getUniqueId());
    }
}
