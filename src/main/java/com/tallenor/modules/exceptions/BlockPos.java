package com.tallenor.modules.exceptions;

import java.util.Locale;

/**
 * One block's position: the world's name and its block coordinates.
 *
 * @param world the world's name
 * @param x block x
 * @param y block y
 * @param z block z
 */
public record BlockPos(String world, int x, int y, int z) {

    /**
     * The lower-cased world name that exception keys are built from.
     *
     * @return the world key
     */
    public String worldKey() {
        return world.toLowerCase(Locale.ROOT);
    }
}
