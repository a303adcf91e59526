// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Stand-in for the Paper API: an entity with potion effects, a pose and a using hand. */
public class LivingEntity extends Entity {

    private final Map<PotionEffectType, PotionEffect> effects = new ConcurrentHashMap<>();
    private volatile boolean gliding;
    private volatile boolean swimming;
    private volatile boolean handRaised;

    public LivingEntity(Location location) {
        super(location);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    /**
     * Stores the effect outright, replacing any of its type, and fires no EntityPotionEffectEvent,
     * which Paper fires.
     */
    public void addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); }
    /**
     * Removes without that event as well.
     */
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean isGliding() { return gliding; }
    public void setGliding(boolean gliding) { this.gliding = gliding; }
    public boolean isSwimming() { return swimming; }
    public void setSwimming(boolean swimming) { this.swimming = swimming; }
    public boolean isHandRaised() { return handRaised; }

    /** Stand-in only: the host raises or lowers the using hand. */
    public void setHandRaised(boolean raised) { this.handRaised = raised; }
}
