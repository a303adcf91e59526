/*
 * Connects Bukkit events to SettingsGui. A click in any inventory held by a SettingsHolder is
 * cancelled and then dispatched to the action bound to that slot. A chat line from a player with a
 * pending prompt is hidden and handed to applyText on the main thread.
 */
package com.bratedex.command.gui;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.config.SettingsSchema.TextField;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Routes input to the {@link SettingsGui}: clicks in a settings inventory run the clicked slot's
 * action, and the next chat line of a player with a pending text prompt becomes the new value.
 */
public class SettingsGuiListener implements Listener {

    private final AntiCheatPlugin plugin;

    public SettingsGuiListener(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    /** Every click in a settings inventory is cancelled, so no item can be taken out. */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // The holder type is what marks a settings view; cancelling before the player check means
        // no click in it moves items, whoever clicks.
        if (!(event.getInventory().getHolder() instanceof SettingsHolder holder)) return;
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Slots without an action, including those of the player's own inventory, do nothing.
        SettingsHolder.SlotAction action = holder.action(event.getRawSlot());
        if (action != null) {
            action.run(player, event.getClick());
        }
    }

    /**
     * LOWEST so the line is hidden before other chat handlers see it. The event is async on
     * Paper, so the save and reopen are handed to the main thread.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        SettingsGui gui = plugin.getSettingsGui();
        // takePrompt removes the prompt, so only the first line after a text-field click is
        // captured and later lines chat normally.
        TextField field = gui.takePrompt(player.getUniqueId());
        if (field == null) return;
        event.setCancelled(true);
        // Plain serialization drops formatting and keeps just the typed characters; the string is
        // built here so the scheduled task needs only that string.
        String text = PlainTextComponentSerializer.plainText().serialize(event.message());
        Bukkit.getScheduler().runTask(plugin, () -> gui.applyText(player, field, text));
    }
}
