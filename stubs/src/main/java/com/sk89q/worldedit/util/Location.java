// Stand-in for WorldEdit's Location: a world plus a block position.
package com.sk89q.worldedit.util;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

/** A block position in a world (stand-in). */
public final class Location {

    private final World extent;
    private final BlockVector3 position;

    public Location(World extent, BlockVector3 position) {
        this.extent = extent;
        this.position = position;
    }

    public World getExtent() {
        return extent;
    }

    /** The block position. */
    public BlockVector3 toVector() {
        return position;
    }
}
