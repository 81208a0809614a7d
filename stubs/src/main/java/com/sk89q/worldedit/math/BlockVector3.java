// Stand-in for WorldEdit's BlockVector3: an immutable block position.
package com.sk89q.worldedit.math;

/** A block position (stand-in). */
public record BlockVector3(int x, int y, int z) {

    /** The position at the given block coordinates. */
    public static BlockVector3 at(int x, int y, int z) {
        return new BlockVector3(x, y, z);
    }
}
