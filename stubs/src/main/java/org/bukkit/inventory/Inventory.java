// Stand-in for Paper's Inventory: a fixed number of item slots with a holder.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

/** Item slots; empty slots are null. For a player, slot 0 is the main hand. */
public final class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size) {
        this.holder = holder;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item == null || item.getType().isAir() ? null : item;
    }

    /** Puts each item in the first empty slot; returns the items that do not fit, by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            // Only empty slots are filled, unlike Paper, which first tops up matching partial
            // stacks.
            int slot = Arrays.asList(slots).indexOf(null);
            if (slot < 0) {
                leftovers.put(index, items[index]);
            } else {
                setItem(slot, items[index]);
            }
        }
        return leftovers;
    }

    public ItemStack getItemInMainHand() {
        return slots[0];
    }
}
