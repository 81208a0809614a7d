// Stand-in for Paper's Bisected: block data of a two-half block.
package org.bukkit.block.data;

/** Data of a block with a top and a bottom half. */
public interface Bisected extends BlockData {

    /** Which half. */
    enum Half { TOP, BOTTOM }

    Half getHalf();
}
