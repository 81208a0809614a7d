// Stand-in for Paper's Chest: a chest that joins a neighbouring chest of the same type.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** A chest state; its inventory belongs to a {@link DoubleChest} when a same-type chest is beside it. */
public final class Chest extends BlockState implements InventoryHolder {

    Chest(Block block) {
        super(block);
    }

    @Override
    public Inventory getInventory() {
        Block self = getBlock();
        int[][] sides = {{-1, 0}, {1, 0}, {0, -1}, {0, 1}};
        for (int[] side : sides) {
            Block other = self.getWorld().getBlockAt(getX() + side[0], getY(), getZ() + side[1]);
            if (other.getType() == getType()) {
                Chest partner = new Chest(other);
                boolean selfLeft = getX() < other.getX() || (getX() == other.getX() && getZ() < other.getZ());
                return new DoubleChest(selfLeft ? this : partner, selfLeft ? partner : this).getInventory();
            }
        }
        return new Inventory(this, 27);
    }
}
