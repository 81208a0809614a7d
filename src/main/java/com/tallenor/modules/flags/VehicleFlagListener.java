package com.tallenor.modules.flags;

import com.tallenor.util.MaterialNameSet;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Enforces boat and minecart placement and use flags.
 *
 * <p>Placement is caught from the main-hand item of a right-click on a block,
 * matched against the configured item lists. Use is caught on right-clicking
 * a vehicle and on entering one. Item lists are resolved to concrete materials
 * once, at construction, so the per-event path is an {@link EnumSet} lookup.
 * The configured lists may contain specific names and {@code *_SUFFIX} wildcards.
 */
public final class VehicleFlagListener implements Listener {

    /** Boat and raft items treated as placeable boats. */
    public static final List<String> DEFAULT_BOAT_ITEMS = List.of("*_BOAT", "*_RAFT");

    /** Minecart items treated as placeable minecarts. */
    public static final List<String> DEFAULT_MINECART_ITEMS = List.of("MINECART", "*_MINECART");

    private final FlagEnforcement enforcement;
    private final Set<Material> boatItems;
    private final Set<Material> minecartItems;

    private VehicleFlagListener(FlagEnforcement enforcement, Set<Material> boatItems, Set<Material> minecartItems) {
        this.enforcement = enforcement;
        this.boatItems = boatItems;
        this.minecartItems = minecartItems;
    }

    /**
     * Builds a listener from configured item pattern lists. Wildcards resolve to
     * every matching material; an empty or null list falls back to the defaults.
     */
    public static VehicleFlagListener of(FlagEnforcement enforcement,
            List<String> boats, List<String> minecarts) {
        return new VehicleFlagListener(enforcement,
                resolve(boats, DEFAULT_BOAT_ITEMS),
                resolve(minecarts, DEFAULT_MINECART_ITEMS));
    }

    private static Set<Material> resolve(List<String> configured, List<String> fallback) {
        // A null or empty list falls back to the defaults as a whole; configured and default
        // patterns are never merged.
        MaterialNameSet names = MaterialNameSet.of(configured == null || configured.isEmpty() ? fallback : configured);
        EnumSet<Material> resolved = EnumSet.noneOf(Material.class);
        // All materials are scanned, not just blocks, because boats and minecarts are items.
        for (Material material : Material.values()) {
            if (names.matches(material.name())) {
                resolved.add(material);
            }
        }
        return resolved;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlace(PlayerInteractEvent event) {
        // Only the main-hand event for a right-click on a block is gated. Off-hand events and
        // clicks in the air pass through.
        if (event.getHand() != EquipmentSlot.HAND || event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemStack item = event.getItem();
        if (item == null) {
            return;
        }
        Material type = item.getType();
        // The boat set is checked first, so a material in both lists counts as a boat placement.
        FlagFamily family = boatItems.contains(type) ? FlagFamily.PLACE_BOATS
                : minecartItems.contains(type) ? FlagFamily.PLACE_MINECARTS : null;
        if (family == null) {
            return;
        }
        // The flag is read where the vehicle would be placed, at the clicked block. The player's
        // own location is used only when no block is reported.
        Location location = event.getClickedBlock() == null
                ? event.getPlayer().getLocation() : event.getClickedBlock().getLocation();
        if (!enforcement.denies(event.getPlayer(), location, family)) {
            return;
        }
        event.setCancelled(true);
        enforcement.notifyDenied(event.getPlayer(), family);
    }

    /** Blocks right-clicking a boat or minecart where its use flag is denied. */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onRightClickVehicle(PlayerInteractEntityEvent event) {
        // No hand filter applies here. Any right-clicked entity that is not a boat or minecart
        // passes.
        FlagFamily family = vehicleFamily(event.getRightClicked());
        if (family == null) {
            return;
        }
        if (!enforcement.denies(event.getPlayer(), event.getRightClicked().getLocation(), family)) {
            return;
        }
        event.setCancelled(true);
        enforcement.notifyDenied(event.getPlayer(), family);
    }

    /** Blocks a player entering a boat or minecart where its use flag is denied. */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEnter(VehicleEnterEvent event) {
        // Only players are gated; mobs entering vehicles are never cancelled.
        if (!(event.getEntered() instanceof Player player)) {
            return;
        }
        FlagFamily family = vehicleFamily(event.getVehicle());
        if (family == null) {
            return;
        }
        // The flag is read at the vehicle's location, not the player's.
        if (!enforcement.denies(player, event.getVehicle().getLocation(), family)) {
            return;
        }
        event.setCancelled(true);
        enforcement.notifyDenied(player, family);
    }

    /**
     * Classifies a vehicle by its entity type name. Boats end in {@code _BOAT}
     * or {@code _RAFT}, or are {@code BOAT} / {@code CHEST_BOAT}; minecarts are
     * {@code MINECART}, {@code MINECART_*} and {@code *_MINECART}.
     */
    private FlagFamily vehicleFamily(Entity entity) {
        if (entity == null) {
            return null;
        }
        // "OAK_BOAT" and "BAMBOO_RAFT" give USE_BOATS. "MINECART_CHEST" and "CHEST_MINECART" give
        // USE_MINECARTS. Boats are tested first.
        String name = entity.getType().name();
        if (name.endsWith("_BOAT") || name.endsWith("_RAFT")
                || name.equals("BOAT") || name.equals("CHEST_BOAT")) {
            return FlagFamily.USE_BOATS;
        }
        if (name.equals("MINECART") || name.startsWith("MINECART_") || name.endsWith("_MINECART")) {
            return FlagFamily.USE_MINECARTS;
        }
        return null;
    }
}
