// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

/** Stand-in for the Paper API: an entity looses an arrow with a force from 0 to 1. */
public class EntityShootBowEvent extends CancellableEvent {

    private final Entity entity;
    private final float force;

    public EntityShootBowEvent(Entity entity, float force) {
        this.entity = entity;
        this.force = force;
    }

    public Entity getEntity() { return entity; }
    public float getForce() { return force; }
}
