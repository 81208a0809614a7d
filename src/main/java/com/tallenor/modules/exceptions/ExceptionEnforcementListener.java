package com.tallenor.modules.exceptions;

import com.tallenor.modules.flags.FlagFamily;
import com.tallenor.modules.flags.FlagQueryService;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Lifts a denied block interaction on an excepted block, when the {@link UncancelPolicy} allows it.
 *
 * <p>The override is gated on {@code exceptions.un-cancel.enabled}; {@link #explain} computes the same
 * decision without an event, for {@code /gcexception info}.
 */
public final class ExceptionEnforcementListener implements Listener {

    private final ExceptionService exceptions;
    private final FlagQueryService query;
    /**
     * Swapped on reload; both the constructor and the setter keep it non-null.
     */
    private UncancelPolicy policy;

    public ExceptionEnforcementListener(ExceptionService exceptions, FlagQueryService query, UncancelPolicy policy) {
        this.exceptions = exceptions;
        this.query = query;
        this.policy = policy == null ? UncancelPolicy.defaults() : policy;
    }

    public void setPolicy(UncancelPolicy policy) {
        this.policy = policy == null ? UncancelPolicy.defaults() : policy;
    }

    public UncancelPolicy policy() {
        return policy;
    }

    /**
     * HIGHEST with ignoreCancelled false, so this runs after lower-priority handlers and still
     * receives events they cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onInteract(PlayerInteractEvent event) {
        // PlayerInteractEvent fires once per hand; only the main hand is evaluated, so one click
        // is decided once.
        if (!policy.isEnabled() || event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        // Only an explicit DENY on the interacted block is a candidate for lifting.
        if (event.useInteractedBlock() != Event.Result.DENY) {
            return;
        }
        Block block = event.getClickedBlock();
        if (block == null || !policy.allowsAction(event.getAction().name())) {
            return;
        }

        Player player = event.getPlayer();
        Location location = block.getLocation();

        // Argument order matters: action, supported, exception applies here, explicit flag allow,
        // then WorldGuard denial.
        UncancelDecision decision = policy.evaluate(
                event.getAction().name(),
                exceptions.isSupported(block),
                exceptions.appliesAt(block),
                query.explicitlyAllows(player, location, FlagFamily.CHEST_USE_EXCEPTION),
                query.worldGuardWouldDeny(player, location));

        if (!decision.isAllowed()) {
            return;
        }

        // Allow using the block, but keep the item in hand denied so it is not used or placed as well.
        event.setUseInteractedBlock(Event.Result.ALLOW);
        event.setUseItemInHand(Event.Result.DENY);
    }

    /** Explain the decision for {@code /gcexception info} without a real event, as a right click. */
    public UncancelDecision explain(Player player, Block block) {
        if (block == null) {
            // A null block is reported as unsupported without asking the policy.
            return UncancelDecision.UNSUPPORTED_BLOCK;
        }
        Location location = block.getLocation();
        // The enabled gate and allowsAction are not checked here; the answer is only what evaluate
        // returns.
        return policy.evaluate(
                "RIGHT_CLICK_BLOCK",
                exceptions.isSupported(block),
                exceptions.appliesAt(block),
                query.explicitlyAllows(player, location, FlagFamily.CHEST_USE_EXCEPTION),
                query.worldGuardWouldDeny(player, location));
    }
}
