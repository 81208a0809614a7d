package com.tallenor.modules.exceptions;

import com.tallenor.util.MaterialNameSet;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.inventory.InventoryHolder;

/**
 * Turns whatever block you clicked into the {@link BlockPos} that is stored and looked up, and says
 * which block types an exception can target at all.
 *
 * <p>A door is two blocks, and a double chest is two chests. Normalizing both halves to one
 * canonical position means the wand and enforcement always agree on which exception applies.
 */
public final class BlockNormalizer {

    /** Default wildcards, used when no list is configured. */
    public static final List<String> DEFAULT_SUPPORTED = List.of("*_DOOR", "*_TRAPDOOR", "CHEST",
            "TRAPPED_CHEST", "BARREL");

    private final Set<Material> supported;

    private BlockNormalizer(Set<Material> supported) {
        this.supported = supported;
    }

    /** Build from wildcard names, keeping only real material blocks. */
    public static BlockNormalizer of(List<String> configuredNames) {
        // A null or empty list falls back to the defaults, so an empty configured list never means
        // no supported blocks.
        MaterialNameSet names = MaterialNameSet.of(
                configuredNames == null || configuredNames.isEmpty() ? DEFAULT_SUPPORTED : configuredNames);
        EnumSet<Material> resolved = EnumSet.noneOf(Material.class);
        for (Material material : Material.values()) {
            // Only block materials are kept, so a wildcard that also matches item-only materials
            // adds nothing a click could hit.
            if (material.isBlock() && names.matches(material.name())) {
                resolved.add(material);
            }
        }
        return new BlockNormalizer(resolved);
    }

    /** Whether an exception can target this block at all. */
    public boolean isSupported(Block block) {
        // A null block counts as unsupported, so normalize returns null for it.
        return block != null && supported.contains(block.getType());
    }

    public int supportedCount() {
        return supported.size();
    }

    /**
     * The canonical position an exception on this block is stored under, or {@code null} when the
     * block is unsupported. Used identically by the wand and by enforcement, so they cannot disagree.
     */
    public BlockPos normalize(Block block) {
        if (!isSupported(block)) {
            return null;
        }
        BlockPos clicked = toPos(block);
        BlockData data = block.getBlockData();

        // Trapdoors are bisected too, but they are a single block.
        if (data instanceof Bisected bisected && !(data instanceof TrapDoor)) {
            // Both halves of a door give the same canonical position; the flag only says which
            // half was clicked.
            return BlockNormalization.bisected(clicked, bisected.getHalf() == Bisected.Half.TOP);
        }

        // A single chest keeps its own position. A double chest is resolved from both halves so
        // either side gives the same key.
        BlockPos partner = doubleChestPartner(block, clicked);
        return partner == null ? clicked : BlockNormalization.container(clicked, partner);
    }

    private BlockPos doubleChestPartner(Block block, BlockPos clicked) {
        // False asks Bukkit for the live block state rather than a snapshot copy.
        if (!(block.getState(false) instanceof Chest chest)) {
            return null;
        }
        InventoryHolder holder = chest.getInventory().getHolder();
        if (!(holder instanceof DoubleChest doubleChest)) {
            return null;
        }
        BlockPos left = sidePos(doubleChest.getLeftSide());
        BlockPos right = sidePos(doubleChest.getRightSide());
        // When only one side resolves to a chest, that side is returned as is, even if it is the
        // clicked chest itself.
        if (left == null) {
            return right;
        }
        if (right == null) {
            return left;
        }
        // The partner is whichever side is not the clicked block, compared by world name and
        // coordinates.
        return clicked.equals(left) ? right : left;
    }

    private BlockPos sidePos(InventoryHolder holder) {
        if (holder instanceof Chest chest) {
            return new BlockPos(chest.getWorld().getName(), chest.getX(), chest.getY(), chest.getZ());
        }
        return null;
    }

    /** A block's exact position, independent of any normalization. */
    public static BlockPos toPos(Block block) {
        return new BlockPos(block.getWorld().getName(), block.getX(), block.getY(), block.getZ());
    }

    /** A stored position back to a Bukkit location, or {@code null} if its world is not loaded. */
    public static Location toLocation(BlockPos position) {
        World world = Bukkit.getWorld(position.world());
        // Coordinates become the block's lower corner as doubles, e.g. (10, 64, -3) gives 10.0,
        // 64.0, -3.0.
        return world == null ? null : new Location(world, position.x(), position.y(), position.z());
    }
}
