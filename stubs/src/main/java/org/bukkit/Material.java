// Stand-in for Paper's Material: the few block and item types TalleNor and its tests use.
package org.bukkit;

import java.util.Locale;

/** Block and item types. */
public enum Material {
    AIR(true), STONE(true), FURNACE(true), SMOKER(true), BLAST_FURNACE(true), CRAFTING_TABLE(true),
    CRAFTER(true), ANVIL(true), CHIPPED_ANVIL(true), DAMAGED_ANVIL(true), STONECUTTER(true),
    SMITHING_TABLE(true), GRINDSTONE(true), LOOM(true), CARTOGRAPHY_TABLE(true), BREWING_STAND(true),
    ENCHANTING_TABLE(true), BARREL(true), OAK_DOOR(true), IRON_DOOR(true), OAK_TRAPDOOR(true), CHEST(true),
    TRAPPED_CHEST(true),
    BLAZE_ROD(false), OAK_BOAT(false), BAMBOO_RAFT(false), MINECART(false), CHEST_MINECART(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /** The material of a name (any case, optional {@code minecraft:} prefix), or null. */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
