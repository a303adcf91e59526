// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/** Stand-in for the Paper API: a stack of items with its display meta and enchantments. */
public class ItemStack {

    private final Material type;
    private ItemMeta meta = new ItemMeta();
    private final Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() { return type; }

    /** A copy: changes take effect through setItemMeta. */
    public ItemMeta getItemMeta() { return meta.clone(); }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta.clone();
        return true;
    }

    /**
     * The live map, unlike Paper's immutable copy; writes here change the stack.
     */
    public Map<Enchantment, Integer> getEnchantments() { return enchantments; }
}
