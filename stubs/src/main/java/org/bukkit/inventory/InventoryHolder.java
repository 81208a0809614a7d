// Stand-in for Paper's InventoryHolder: something that owns an inventory.
package org.bukkit.inventory;

/** Owner of an {@link Inventory}. */
public interface InventoryHolder {
    Inventory getInventory();
}
