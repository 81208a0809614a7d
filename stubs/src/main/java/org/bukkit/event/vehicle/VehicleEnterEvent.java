// Stand-in for Paper's VehicleEnterEvent: an entity gets into a vehicle.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/** An entity enters a vehicle. */
public final class VehicleEnterEvent extends Event implements Cancellable {

    private final Entity vehicle;
    private final Entity entered;

    public VehicleEnterEvent(Entity vehicle, Entity entered) {
        this.vehicle = vehicle;
        this.entered = entered;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getEntered() {
        return entered;
    }
}
