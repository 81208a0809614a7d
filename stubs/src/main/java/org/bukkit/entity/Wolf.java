// Stand-in for Paper's Wolf: a tameable creature.
package org.bukkit.entity;

import org.bukkit.Location;

/** A wolf, tamed or not. */
public final class Wolf extends Entity implements Tameable {

    private final boolean tamed;

    public Wolf(int id, Location location, boolean tamed) {
        super(EntityType.WOLF, id, location);
        this.tamed = tamed;
    }

    @Override
    public boolean isTamed() {
        return tamed;
    }
}
