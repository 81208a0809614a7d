/*
 * Builds the exception wand and later recognises it by a byte marker stored under a
 * plugin-namespaced key in the item's persistent data. load replaces material, name and lore from
 * a config section, create applies them using text for the requested language, and isWand looks
 * only at the marker.
 */
package com.tallenor.modules.exceptions;

import com.tallenor.config.LocalizedLines;
import com.tallenor.config.LocalizedText;
import com.tallenor.util.Items;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/** Builds and recognises the configurable wand item. */
public final class WandService {

    public static final Material DEFAULT_MATERIAL = Material.BLAZE_ROD;

    private final Plugin plugin;
    private final NamespacedKey key;
    /**
     * These defaults stay until load reads a section, and remain unchanged when that section is
     * null.
     */
    private Material material = DEFAULT_MATERIAL;
    private LocalizedText name = LocalizedText.of("&aTalleNor Exception Wand");
    private LocalizedLines lore = LocalizedLines.empty();

    public WandService(Plugin plugin) {
        this.plugin = plugin;
        this.key = new NamespacedKey(plugin, "exception-wand");
    }

    public void load(ConfigurationSection section) {
        if (section == null) {
            return;
        }
        material = Items.material(section.getString("material"), DEFAULT_MATERIAL);
        // The second lookup uses a null fallback, so a null result while a value was actually
        // configured is the case that logs the warning.
        if (Items.material(section.getString("material"), null) == null && section.getString("material") != null) {
            plugin.getLogger().warning("Unknown wand material '" + section.getString("material")
                    + "' in config.yml; falling back to " + DEFAULT_MATERIAL.name() + ".");
        }
        name = LocalizedText.read(section, "name", "&aTalleNor Exception Wand");
        lore = LocalizedLines.read(section, "lore");
    }

    public Material material() {
        return material;
    }

    public ItemStack create(String language, String defaultLanguage) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            Items.applyText(meta, name.get(language, defaultLanguage), lore.get(language, defaultLanguage));
            // Without item meta no marker is written, and isWand will then not recognise the item.
            meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Recognition ignores material, name and lore, so wands created before a config change still
     * count.
     */
    public boolean isWand(ItemStack item) {
        if (item == null || item.getType().isAir()) {
            return false;
        }
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(key, PersistentDataType.BYTE);
    }
}
