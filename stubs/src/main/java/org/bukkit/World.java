// Stand-in for Paper's World: a named world that remembers the blocks set in it.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.ItemStack;

/** A world: a sparse map of cells; where nothing was set the block is AIR. */
public final class World implements WorldInfo {

    private record Pos(int x, int y, int z) {
    }

    private record Cell(Material type, boolean top) {
    }

    private final String name;
    private final UUID uid = UUID.randomUUID();
    private final Map<Pos, Cell> cells = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUID() {
        return uid;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    /** Stand-in: the type stored at a position. */
    public Material typeAt(int x, int y, int z) {
        Cell cell = cells.get(new Pos(x, y, z));
        return cell == null ? Material.AIR : cell.type();
    }

    /** Stand-in: whether the cell at a position is a top half. */
    public boolean topAt(int x, int y, int z) {
        Cell cell = cells.get(new Pos(x, y, z));
        return cell != null && cell.top();
    }

    /** Stand-in: an item dropped on the ground is printed, as nothing picks it up. */
    public void dropItemNaturally(Location location, ItemStack item) {
        // Paper spawns an item entity near the location and returns it, while this stub only
        // prints.
        Bukkit.getServer().print("dropped " + item.getType().name() + " at " + location.getBlockX() + " "
                + location.getBlockY() + " " + location.getBlockZ() + " in " + name);
    }

    /** Stand-in: stores one cell; AIR clears it. */
    public void set(int x, int y, int z, Material type, boolean top) {
        if (type == null || type.isAir()) {
            cells.remove(new Pos(x, y, z));
        } else {
            cells.put(new Pos(x, y, z), new Cell(type, top));
        }
    }
}
