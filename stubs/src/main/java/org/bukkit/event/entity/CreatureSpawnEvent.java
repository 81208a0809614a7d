// Stand-in for Paper's CreatureSpawnEvent: a creature is about to spawn.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** A creature spawns for some reason. */
public final class CreatureSpawnEvent extends Event implements Cancellable {

    /** Why a creature spawns. */
    public enum SpawnReason { NATURAL, CUSTOM, SPAWNER_EGG, BREEDING, SPAWNER, COMMAND }

    private final Entity entity;
    private final SpawnReason reason;

    public CreatureSpawnEvent(Entity entity, SpawnReason reason) {
        this.entity = entity;
        this.reason = reason;
    }

    public Entity getEntity() {
        return entity;
    }

    public Location getLocation() {
        return entity.getLocation();
    }

    public SpawnReason getSpawnReason() {
        return reason;
    }
}
