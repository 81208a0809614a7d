// Stand-in for Paper's ItemMeta: display name, lore and persistent data of an item.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.persistence.PersistentDataContainer;

/** An item's name, lore and data container. */
public final class ItemMeta {

    private Component displayName;
    private List<Component> lore;
    private final PersistentDataContainer data;

    /**
     * Paper's ItemMeta is an interface obtained from an item; this stub is built directly, with no
     * name, lore or data.
     */
    public ItemMeta() {
        this(null, null, new PersistentDataContainer());
    }

    private ItemMeta(Component displayName, List<Component> lore, PersistentDataContainer data) {
        this.displayName = displayName;
        this.lore = lore;
        this.data = data;
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component name) {
        this.displayName = name;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /** Stand-in: an independent copy. */
    public ItemMeta copy() {
        return new ItemMeta(displayName, lore, data.copy());
    }
}
