package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

/** Stand-in for the Paper API: an enchantment, known by its key. */
public class Enchantment {

    public static final Enchantment FEATHER_FALLING = new Enchantment(NamespacedKey.minecraft("feather_falling"));

    private final NamespacedKey key;

    public Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() { return key; }
}
