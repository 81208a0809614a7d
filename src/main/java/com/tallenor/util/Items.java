package com.tallenor.util;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Small item helpers shared by the wand and its command. */
public final class Items {

    private Items() {
    }

    /**
     * Puts an item into a player's inventory; what does not fit drops at the player's feet.
     *
     * @param player the receiver
     * @param item the item
     */
    public static void give(Player player, ItemStack item) {
        // addItem returns the stacks that did not fit; dropping each one at the player's feet
        // means a full inventory never loses the item.
        player.getInventory().addItem(item).values()
                .forEach(leftover -> player.getWorld().dropItemNaturally(player.getLocation(), leftover));
    }

    /**
     * Matches a material name.
     *
     * @param name the configured name, possibly {@code null}
     * @param fallback returned when the name matches no material
     * @return the material, or the fallback
     */
    public static Material material(String name, Material fallback) {
        // A null name skips matching and goes straight to the fallback.
        Material material = name == null ? null : Material.matchMaterial(name);
        return material == null ? fallback : material;
    }

    /**
     * Sets an item's display name and lore from {@code &}-coded text.
     *
     * @param meta the item's meta
     * @param name the display name
     * @param lore the lore lines
     */
    public static void applyText(ItemMeta meta, String name, List<String> lore) {
        meta.displayName(Text.component(name));
        // A null lore list clears any existing lore instead of leaving it in place.
        meta.lore(lore == null ? List.of() : lore.stream().map(Text::component).toList());
    }
}
