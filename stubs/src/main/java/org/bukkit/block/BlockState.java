// Stand-in for Paper's BlockState: the state of a block at one moment.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/** A block's state; the stand-in keeps only its block and type. */
public class BlockState {

    private final Block block;
    private final Material type;

    BlockState(Block block) {
        this.block = block;
        this.type = block.getType();
    }

    public Block getBlock() {
        return block;
    }

    public World getWorld() {
        return block.getWorld();
    }

    public int getX() {
        return block.getX();
    }

    public int getY() {
        return block.getY();
    }

    public int getZ() {
        return block.getZ();
    }

    public Material getType() {
        return type;
    }
}
