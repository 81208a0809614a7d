/*
 * Turns clicks made with the wand into exception edits and reports. onInteract narrows the event
 * to a main-hand block click by a permitted player holding an item WandService recognises, cancels
 * it, then reports on a left click, removes on a sneaking right click, or adds otherwise, all
 * through ExceptionService. sendInfo and describe build the placeholder maps every message here is
 * sent with, so the player sees which scope an action targets.
 */
package com.tallenor.modules.exceptions;

import com.tallenor.TalleNorPlugin;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

/**
 * Wand input: right-click adds or removes, left-click reports. Messages
 * always name the current scope so the player can see what an action targets.
 */
public final class WandListener implements Listener {

    private final TalleNorPlugin plugin;
    private final ExceptionService exceptions;
    private final WandService wand;

    public WandListener(TalleNorPlugin plugin, ExceptionService exceptions, WandService wand) {
        this.plugin = plugin;
        this.exceptions = exceptions;
        this.wand = wand;
    }

    /**
     * LOWEST runs before other listeners, and ignoreCancelled = false keeps this handler running
     * even when something earlier already cancelled the click.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = false)
    public void onInteract(PlayerInteractEvent event) {
        // The event can fire once per hand, so skipping anything but the main hand (a null hand
        // included) keeps one click from being handled twice.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_BLOCK && action != Action.LEFT_CLICK_BLOCK) {
            return;
        }
        Block block = event.getClickedBlock();
        if (block == null || !wand.isWand(event.getItem())) {
            return;
        }

        Player player = event.getPlayer();
        if (!player.hasPermission("tallenor.wand")) {
            return;
        }

        // The click is cancelled and both results are denied before the support check, so a wand
        // click on an unsupported block is still swallowed.
        event.setCancelled(true);
        event.setUseInteractedBlock(Event.Result.DENY);
        event.setUseItemInHand(Event.Result.DENY);

        if (!exceptions.isSupported(block)) {
            plugin.messages().send(player, "exception.unsupported");
            return;
        }

        if (action == Action.LEFT_CLICK_BLOCK) {
            sendInfo(plugin, exceptions, player, block);
            return;
        }

        // The outcome only picks which message key is sent; the placeholders describe the block
        // either way.
        ExceptionOutcome outcome = player.isSneaking()
                ? exceptions.remove(block)
                : exceptions.add(block, player);
        plugin.messages().send(player, outcome.messageKey(), describe(plugin, exceptions, player, block));
    }

    /** Reports what governs a block in the player's current scope. */
    static void sendInfo(TalleNorPlugin plugin, ExceptionService exceptions, Player player, Block block) {
        BlockException exception = exceptions.get(block);
        if (exception == null) {
            plugin.messages().send(player, "exception.info-none", describe(plugin, exceptions, player, block));
            return;
        }
        // The shared map is copied, then "scope" is overwritten with the exception's stored scope
        // while "current" keeps the scope resolved for the block now.
        Map<String, String> placeholders = new HashMap<>(describe(plugin, exceptions, player, block));
        placeholders.put("key", exception.key());
        placeholders.put("scope", ScopeLabel.of(plugin.messages(), player, exception.scope()));
        placeholders.put("material", exception.material());
        // When the stored exception does not apply at this block, the out-of-scope report is sent
        // instead.
        String key = exceptions.appliesAt(block) ? "exception.info" : "exception.info-out-of-scope";
        plugin.messages().send(player, key, placeholders);
    }

    /**
     * A chest at 10, 64, -3 yields x "10", y "64" and z "-3", plus material, world name and the
     * encoded position key; "scope" and "current" both start as the block's resolved scope.
     */
    static Map<String, String> describe(TalleNorPlugin plugin, ExceptionService exceptions, Player viewer, Block block) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("scope", ScopeLabel.of(plugin.messages(), viewer, exceptions.resolveScope(block)));
        placeholders.put("current", ScopeLabel.of(plugin.messages(), viewer, exceptions.resolveScope(block)));
        placeholders.put("material", block.getType().name());
        placeholders.put("key", ExceptionKey.encode(BlockNormalizer.toPos(block)));
        placeholders.put("x", String.valueOf(block.getX()));
        placeholders.put("y", String.valueOf(block.getY()));
        placeholders.put("z", String.valueOf(block.getZ()));
        placeholders.put("world", block.getWorld().getName());
        return placeholders;
    }
}
