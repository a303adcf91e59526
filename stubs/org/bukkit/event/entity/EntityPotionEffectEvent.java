// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Stand-in for the Paper API: a potion effect of an entity is added, changed, removed or cleared. */
public class EntityPotionEffectEvent extends CancellableEvent {

    public enum Action { ADDED, CHANGED, CLEARED, REMOVED }

    private final Entity entity;
    private final PotionEffect oldEffect;
    private final PotionEffect newEffect;
    private final Action action;

    public EntityPotionEffectEvent(Entity entity, PotionEffect oldEffect, PotionEffect newEffect, Action action) {
        this.entity = entity;
        this.oldEffect = oldEffect;
        this.newEffect = newEffect;
        this.action = action;
    }

    public Entity getEntity() { return entity; }
    public PotionEffect getNewEffect() { return newEffect; }
    public Action getAction() { return action; }

    /** The type that changed, or null when every effect was cleared. */
    public PotionEffectType getModifiedType() {
        // Derived from the effects, so it is null when both are null, whereas Paper stores the
        // type and never returns null.
        PotionEffect e = newEffect != null ? newEffect : oldEffect;
        return e != null ? e.getType() : null;
    }
}
