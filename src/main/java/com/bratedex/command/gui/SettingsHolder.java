package com.bratedex.command.gui;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * {@link InventoryHolder} for settings-GUI inventories. It carries a registry
 * mapping each clickable slot to a {@link SlotAction}.
 */
public class SettingsHolder implements InventoryHolder {

    /** An action bound to a clicked slot. */
    public interface SlotAction {
        void run(Player player, ClickType click);
    }

    private Inventory inventory;
    /**
     * Keys are raw slot indices; binding a slot again replaces its action, and action() returns
     * null for an unbound slot.
     */
    private final Map<Integer, SlotAction> actions = new HashMap<>();

    void setInventory(Inventory inventory) { this.inventory = inventory; }

    /** Registers the action triggered when {@code slot} is clicked. */
    void bind(int slot, SlotAction action) { actions.put(slot, action); }

    SlotAction action(int slot) { return actions.get(slot); }

    /**
     * Null until setInventory has been called.
     */
    @Override
    public Inventory getInventory() { return inventory; }
}
