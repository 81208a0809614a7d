package com.tallenor.modules.flags;

/**
 * One WorldGuard region that covers a point, in plain data form.
 *
 * <p>{@code priority} decides overlap winners; {@code volume} breaks ties
 * between equal priorities, lower volume winning, so a small region nested
 * inside a large one is the more specific answer. A single-block region is
 * volume 1.
 */
public record RegionCandidate(String id, int priority, long volume) {

    public RegionCandidate {
        // Null ids are rejected because resolution compares and returns ids.
        if (id == null) {
            throw new IllegalArgumentException("region id must not be null");
        }
    }

    /**
     * Computes an axis-aligned-box volume from two corner coordinates, clamping
     * each axis to at least 1 so a zero-size axis never zeroes the product.
     */
    public static long volumeOf(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // The cast happens before subtracting, so extreme int corners cannot overflow. Corners
        // (0,0,0) and (9,4,9) give 10 * 5 * 10 = 500. A max below its min clamps that axis to 1.
        long sizeX = Math.max(1L, (long) maxX - minX + 1L);
        long sizeY = Math.max(1L, (long) maxY - minY + 1L);
        long sizeZ = Math.max(1L, (long) maxZ - minZ + 1L);
        return sizeX * sizeY * sizeZ;
    }
}
