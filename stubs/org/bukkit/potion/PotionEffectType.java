// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.potion;

import org.bukkit.NamespacedKey;

/** Stand-in for the Paper API: the potion effect types that the plugin and the host name. */
public final class PotionEffectType {

    /**
     * Only these four exist here; Paper defines every vanilla effect type.
     */
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType JUMP_BOOST = new PotionEffectType("jump_boost");
    public static final PotionEffectType LEVITATION = new PotionEffectType("levitation");
    public static final PotionEffectType SLOW_FALLING = new PotionEffectType("slow_falling");

    private final NamespacedKey key;

    private PotionEffectType(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    public NamespacedKey getKey() { return key; }
}
