// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** Stand-in for the Paper API: a chest-like inventory with a title and a holder. */
public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }

    /** Stand-in only: the title the inventory was created with. */
    public Component title() { return title; }
}
