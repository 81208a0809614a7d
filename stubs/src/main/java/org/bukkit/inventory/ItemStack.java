// Stand-in for Paper's ItemStack: an item type with its meta.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** An item of one material; the meta is handed out and taken back as copies. */
public final class ItemStack {

    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = type.isAir() ? null : new ItemMeta();
    }

    public Material getType() {
        return type;
    }

    /** A copy of the meta, or null for AIR. */
    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.copy();
    }

    public boolean setItemMeta(ItemMeta meta) {
        if (type.isAir()) {
            return false;
        }
        this.meta = meta == null ? new ItemMeta() : meta.copy();
        return true;
    }
}
