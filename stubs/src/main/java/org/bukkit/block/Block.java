// Stand-in for Paper's Block: a view on one position of a stand-in world.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.TrapDoor;

/** A block position in a world; reads and writes go to the world's cells. */
public final class Block {

    private record Data(Material getMaterial) implements BlockData {
    }

    private record Half(Material getMaterial, Bisected.Half getHalf) implements Bisected {
    }

    private record Trap(Material getMaterial, Bisected.Half getHalf) implements TrapDoor {
    }

    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return world.typeAt(x, y, z);
    }

    /** Sets the type; a door ({@code *_DOOR}) sets its bottom here and its top above. */
    public void setType(Material type) {
        world.set(x, y, z, type, false);
        if (type.name().endsWith("_DOOR")) {
            world.set(x, y + 1, z, type, true);
        }
    }

    /** Stand-in: sets this one cell with the given half. */
    public void setType(Material type, boolean top) {
        world.set(x, y, z, type, top);
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public BlockData getBlockData() {
        Material type = getType();
        Bisected.Half half = world.topAt(x, y, z) ? Bisected.Half.TOP : Bisected.Half.BOTTOM;
        if (type.name().endsWith("_TRAPDOOR")) {
            return new Trap(type, half);
        }
        if (type.name().endsWith("_DOOR")) {
            return new Half(type, half);
        }
        return new Data(type);
    }

    /** A {@link Chest} for chests, else a plain {@link BlockState}. */
    public BlockState getState(boolean useSnapshot) {
        Material type = getType();
        return type == Material.CHEST || type == Material.TRAPPED_CHEST ? new Chest(this) : new BlockState(this);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Block that && world == that.world && x == that.x && y == that.y && z == that.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }
}
