// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

/** Stand-in for the Paper API: an entity gets out of a vehicle. */
public class VehicleExitEvent extends CancellableEvent {

    private final Entity vehicle;
    private final Entity exited;

    public VehicleExitEvent(Entity vehicle, Entity exited) {
        this.vehicle = vehicle;
        this.exited = exited;
    }

    public Entity getVehicle() { return vehicle; }
    public Entity getExited() { return exited; }
}
