// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

/** Stand-in for the Paper API: an entity starts or stops gliding. */
public class EntityToggleGlideEvent extends CancellableEvent {

    private final Entity entity;
    private final boolean gliding;

    public EntityToggleGlideEvent(Entity entity, boolean gliding) {
        this.entity = entity;
        this.gliding = gliding;
    }

    public Entity getEntity() { return entity; }
    public boolean isGliding() { return gliding; }
}
