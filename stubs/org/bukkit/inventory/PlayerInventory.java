// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.inventory;

/** Stand-in for the Paper API: a player's own inventory; only the armour slot the plugin reads. */
public class PlayerInventory {

    private ItemStack boots;

    /**
     * Never assigned, so always null; Paper returns the worn boots.
     */
    public ItemStack getBoots() { return boots; }
}
