// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

/** Stand-in for the Paper API: an entity gets into a vehicle. */
public class VehicleEnterEvent extends CancellableEvent {

    private final Entity vehicle;
    private final Entity entered;

    public VehicleEnterEvent(Entity vehicle, Entity entered) {
        this.vehicle = vehicle;
        this.entered = entered;
    }

    public Entity getVehicle() { return vehicle; }
    public Entity getEntered() { return entered; }
}
