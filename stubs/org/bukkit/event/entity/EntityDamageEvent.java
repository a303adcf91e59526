// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;

/** Stand-in for the Paper API: an entity takes damage. */
public class EntityDamageEvent extends CancellableEvent {

    public enum DamageCause { FALL, ENTITY_ATTACK, PROJECTILE, FIRE, LAVA, DROWNING, VOID, MAGIC, CUSTOM }

    private final Entity entity;
    private final DamageCause cause;
    /**
     * Final with no setDamage, unlike Paper, where handlers can change the damage.
     */
    private final double damage;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.damage = damage;
    }

    public Entity getEntity() { return entity; }
    public DamageCause getCause() { return cause; }
    public double getDamage() { return damage; }
}
