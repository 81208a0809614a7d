// Stand-in for WorldGuard's ProtectedRegion: a cuboid (or the world-wide global region) with flags.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.protection.flags.Flag;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A cuboid region, or a global region that contains no point (stand-in). */
public final class ProtectedRegion {

    private final String id;
    private final boolean global;
    private final BlockVector3 min;
    private final BlockVector3 max;
    private final Map<Flag<?>, Object> flags = new LinkedHashMap<>();
    private final Map<String, Object> unknownFlags = new LinkedHashMap<>();
    private int priority;
    private ProtectedRegion parent;

    /** A cuboid between two corners (in any order), both inclusive. */
    public ProtectedRegion(String id, BlockVector3 corner1, BlockVector3 corner2) {
        this(id, false,
                BlockVector3.at(Math.min(corner1.x(), corner2.x()), Math.min(corner1.y(), corner2.y()),
                        Math.min(corner1.z(), corner2.z())),
                BlockVector3.at(Math.max(corner1.x(), corner2.x()), Math.max(corner1.y(), corner2.y()),
                        Math.max(corner1.z(), corner2.z())));
    }

    private ProtectedRegion(String id, boolean global, BlockVector3 min, BlockVector3 max) {
        this.id = id;
        this.global = global;
        this.min = min;
        this.max = max;
    }

    /** A global region (no bounds). */
    public static ProtectedRegion global(String id) {
        return new ProtectedRegion(id, true, null, null);
    }

    public String getId() {
        return id;
    }

    public boolean isGlobal() {
        return global;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** The smallest corner; null for a global region. */
    public BlockVector3 getMinimumPoint() {
        return min;
    }

    /** The largest corner; null for a global region. */
    public BlockVector3 getMaximumPoint() {
        return max;
    }

    public ProtectedRegion getParent() {
        return parent;
    }

    public void setParent(ProtectedRegion parent) {
        this.parent = parent;
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) {
        return (V) flags.get(flag);
    }

    /** Sets a flag; null unsets it. */
    public <V> void setFlag(Flag<V> flag, V value) {
        unknownFlags.keySet().removeIf(name -> name.equalsIgnoreCase(flag.getName()));
        if (value == null) {
            flags.remove(flag);
        } else {
            flags.put(flag, value);
        }
    }

    public Map<Flag<?>, Object> getFlags() {
        return Collections.unmodifiableMap(flags);
    }

    /** Stand-in: flags from the file that are not registered state flags, kept to be written back as they were. */
    public Map<String, Object> getUnknownFlags() {
        return unknownFlags;
    }

    /** Whether a cuboid holds the point (bounds inclusive); a global region holds none. */
    public boolean contains(BlockVector3 point) {
        return !global
                && point.x() >= min.x() && point.x() <= max.x()
                && point.y() >= min.y() && point.y() <= max.y()
                && point.z() >= min.z() && point.z() <= max.z();
    }
}
