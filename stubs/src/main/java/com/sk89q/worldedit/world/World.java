// Stand-in for WorldEdit's World: a world known only by its name.
package com.sk89q.worldedit.world;

import java.util.Objects;

/** A WorldEdit world, identified by name (stand-in). */
public final class World {

    private final String name;

    public World(String name) {
        this.name = Objects.requireNonNull(name, "name");
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof World world && world.name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
