// Stand-in for Paper's Inventory: a fixed number of item slots with a holder.
package org.bukkit.inventory;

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

    /** Puts each item in the first empty slot; items that do not fit are dropped. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    setItem(i, item);
                    break;
                }
            }
        }
    }

    public ItemStack getItemInMainHand() {
        return slots[0];
    }
}
