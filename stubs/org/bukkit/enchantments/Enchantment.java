// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

/** Stand-in for the Paper API: an enchantment, known by its key. */
public class Enchantment {

    private final NamespacedKey key;

    public Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public NamespacedKey getKey() { return key; }
}
