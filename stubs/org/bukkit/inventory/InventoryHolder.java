// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.inventory;

/** Stand-in for the Paper API: what owns an inventory. */
public interface InventoryHolder {

    Inventory getInventory();
}
