// Stand-in for Paper's DoubleChest: two chests side by side sharing one inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Two joined chests; left is the one with the smaller x, then smaller z. */
public final class DoubleChest implements InventoryHolder {

    private final Chest left;
    private final Chest right;

    DoubleChest(Chest left, Chest right) {
        this.left = left;
        this.right = right;
    }

    public InventoryHolder getLeftSide() {
        return left;
    }

    public InventoryHolder getRightSide() {
        return right;
    }

    @Override
    public Inventory getInventory() {
        return new Inventory(this, 54);
    }
}
