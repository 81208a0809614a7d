package com.tallenor.modules.exceptions;

import java.util.Comparator;

/** The position rules behind {@link BlockNormalizer}, free of Bukkit types. */
public final class BlockNormalization {

    private static final Comparator<BlockPos> ORDER = Comparator.comparingInt(BlockPos::x)
            .thenComparingInt(BlockPos::z)
            .thenComparingInt(BlockPos::y);

    private BlockNormalization() {
    }

    /**
     * The canonical position of a two-block-high block such as a door: its bottom half.
     *
     * @param clicked the half that was clicked
     * @param isTop whether the clicked half is the top one
     * @return the bottom half's position
     */
    public static BlockPos bisected(BlockPos clicked, boolean isTop) {
        return isTop ? new BlockPos(clicked.world(), clicked.x(), clicked.y() - 1, clicked.z()) : clicked;
    }

    /**
     * The canonical position of a double chest: the same one of its two sides whichever was clicked.
     *
     * @param clicked the side that was clicked
     * @param partner the other side
     * @return the side with the lower x, then z, then y
     */
    public static BlockPos container(BlockPos clicked, BlockPos partner) {
        return ORDER.compare(clicked, partner) <= 0 ? clicked : partner;
    }
}
