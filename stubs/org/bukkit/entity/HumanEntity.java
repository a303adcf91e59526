// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for the Paper API: a human with a game mode, an inventory and an open inventory view. */
public class HumanEntity extends LivingEntity {

    private final PlayerInventory inventory = new PlayerInventory();
    /**
     * Always SURVIVAL with no setter, unlike Paper.
     */
    private final GameMode gameMode = GameMode.SURVIVAL;
    private Inventory open;

    public HumanEntity(Location location) {
        super(location);
    }

    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void openInventory(Inventory inventory) { this.open = inventory; }
    public void closeInventory() { this.open = null; }

    /** Stand-in only: the inventory this human has open, or null. */
    public Inventory openInventory() { return open; }
}
