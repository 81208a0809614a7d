// Stand-in for Paper's Entity: something with an id and a location in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

/** An entity of some type at a location. */
public class Entity {

    private final EntityType type;
    private final int id;
    private final UUID uniqueId = UUID.randomUUID();
    private Location location;

    public Entity(EntityType type, int id, Location location) {
        this.type = type;
        this.id = id;
        this.location = location;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public int getEntityId() {
        return id;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean teleport(Location location) {
        // Always succeeds here, whereas Paper returns false for a removed entity, among other
        // cases.
        this.location = location;
        return true;
    }
}
