/*
 * Builds three nested chest menus from SettingsSchema and turns clicks in them into writes on
 * DetectionConfig. Each view gets a fresh SettingsHolder that serves as both the inventory's
 * holder and its slot-to-action table. The draw methods fill slots from 0 and bind one lambda per
 * slot, and SettingsGuiListener later finds and runs the lambda for the clicked slot. After a
 * change, the same draw method runs again on the same holder, so the open view refreshes without
 * reopening. Text fields leave the chest: a click stores a pending prompt, and the next chat line
 * returns through takePrompt and then applyText, which reopens the section.
 */
package com.bratedex.command.gui;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.config.DetectionConfig;
import com.bratedex.config.SettingsSchema;
import com.bratedex.config.SettingsSchema.Category;
import com.bratedex.config.SettingsSchema.Numeric;
import com.bratedex.config.SettingsSchema.Section;
import com.bratedex.config.SettingsSchema.TextField;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The in-game settings GUI opened by {@code /talon settings}. Three levels of chest views are
 * built from {@link SettingsSchema}:
 *
 * <ul>
 *   <li>home — one item per category</li>
 *   <li>category — one item per section; left click toggles it, right click opens it</li>
 *   <li>section — its numerics, booleans, action and text fields</li>
 * </ul>
 *
 * <p>Every change is written through {@link DetectionConfig} at once and the open view is
 * redrawn in place. Text fields are edited in chat; {@link SettingsGuiListener} hands the typed
 * line back through {@link #takePrompt} and {@link #applyText}.
 */
public class SettingsGui {

    /**
     * Chat-message prefix for the text-prompt flow; BRAND below is the same gradient without
     * brackets, used in inventory titles.
     */
    private static final String PREFIX =
            "<dark_gray>[<gradient:#ff3b47:#ffffff>Talon</gradient>]</dark_gray> ";
    private static final String BRAND = "<gradient:#ff3b47:#ffffff>Talon</gradient>";

    /** The action values, in the order a click cycles through them. */
    private static final List<String> ACTIONS = List.of("alert", "setback", "flag");

    private final AntiCheatPlugin plugin;
    /**
     * One MiniMessage instance parses every title, item name, lore line and chat message built
     * here.
     */
    private final MiniMessage mm = MiniMessage.miniMessage();
    /** Player UUID -> the text field that player was asked to type in chat. */
    private final Map<UUID, TextField> prompts = new ConcurrentHashMap<>();

    public SettingsGui(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    // -------- Views --------

    /** Opens the home view: the categories at slots 0 upward, in CATEGORIES order. */
    public void openHome(Player player) {
        SettingsHolder holder = new SettingsHolder();
        // size rounds the category count up to whole rows of 9, so for example 5 categories give a
        // 9-slot chest.
        Inventory inv = Bukkit.createInventory(holder, size(SettingsSchema.CATEGORIES.size()),
                mm.deserialize(BRAND + " <gray>Settings</gray>"));
        holder.setInventory(inv);
        int slot = 0;
        for (Category category : SettingsSchema.CATEGORIES) {
            inv.setItem(slot, item(material(category.icon()),
                    "<red>" + category.name() + "</red>",
                    List.of(mm.deserialize("<gray>" + category.blurb() + "</gray>"),
                            mm.deserialize("<dark_gray>Click to open</dark_gray>"))));
            // Each lambda captures its own category, so the slot opens that category whichever
            // button was used.
            holder.bind(slot, (p, click) -> openCategory(p, category));
            slot++;
        }
        player.openInventory(inv);
    }

    /** Opens a category view: its sections at slots 0 upward, back in the last slot. */
    private void openCategory(Player player, Category category) {
        List<Section> sections = SettingsSchema.inCategory(category.name());
        SettingsHolder holder = new SettingsHolder();
        // The +1 leaves room for the back item: 8 sections need 9 slots, while 9 sections need 10,
        // which size rounds up to 18.
        Inventory inv = Bukkit.createInventory(holder, size(sections.size() + 1),
                mm.deserialize(BRAND + " <dark_gray>»</dark_gray> <gray>" + category.name() + "</gray>"));
        // setInventory has to run before drawing, because drawCategory reaches the chest through
        // holder.getInventory().
        holder.setInventory(inv);
        drawCategory(holder, category, sections);
        player.openInventory(inv);
    }

    /**
     * Fills the category view and binds its slots; it runs again after each toggle so the same
     * holder and chest show the new state.
     */
    private void drawCategory(SettingsHolder holder, Category category, List<Section> sections) {
        Inventory inv = holder.getInventory();
        DetectionConfig cfg = plugin.getDetectionConfig();
        int slot = 0;
        for (Section section : sections) {
            // Read fresh on every draw, so the lore matches the config as of the last redraw.
            boolean enabled = cfg.isEnabled(section.key());
            boolean configurable = SettingsSchema.isConfigurable(section);
            List<Component> lore = new ArrayList<>();
            lore.add(mm.deserialize("<gray>" + section.description() + "</gray>"));
            lore.add(mm.deserialize("<gray>Enabled: " + (enabled ? "<green>yes</green>" : "<red>no</red>") + "</gray>"));
            lore.add(mm.deserialize("<dark_gray>Left click: toggle</dark_gray>"));
            // Sections with nothing to edit get no right-click hint, and the binding below ignores
            // a right click on them.
            if (configurable) {
                lore.add(mm.deserialize("<dark_gray>Right click: settings</dark_gray>"));
            }
            inv.setItem(slot, item(material(section.icon()), "<white>" + section.title() + "</white>", lore));
            holder.bind(slot, (p, click) -> {
                if (click.isLeftClick()) {
                    // The current value is read again at click time instead of using the captured
                    // enabled flag, so two quick clicks still flip it twice.
                    plugin.getDetectionConfig().setBoolean(section.key(), "enabled",
                            !plugin.getDetectionConfig().isEnabled(section.key()));
                    // Redraws into the same holder with the same section list, so every item keeps
                    // its slot.
                    drawCategory(holder, category, sections);
                } else if (click.isRightClick() && configurable) {
                    openSection(p, section);
                }
            });
            slot++;
        }
        // The back item always takes the last slot of the chest, whatever its size.
        int back = inv.getSize() - 1;
        inv.setItem(back, backItem());
        holder.bind(back, (p, click) -> openHome(p));
    }

    /**
     * Opens a section view: numerics, then booleans, then the action (if any), then text fields,
     * at slots 0 upward, back in the last slot.
     */
    private void openSection(Player player, Section section) {
        // One slot each per numeric, boolean, optional action and text field, the same items
        // drawSection places. For example, 3 numerics, 2 booleans, an action and 1 text field give
        // 7; with the back slot that is 8, which fits a 9-slot chest.
        int count = section.numerics().size() + section.booleans().size()
                + (SettingsSchema.hasAction(section) ? 1 : 0) + SettingsSchema.textsIn(section.key()).size();
        SettingsHolder holder = new SettingsHolder();
        Inventory inv = Bukkit.createInventory(holder, size(count + 1),
                mm.deserialize(BRAND + " <dark_gray>»</dark_gray> <gray>" + section.title() + "</gray>"));
        holder.setInventory(inv);
        drawSection(holder, section);
        player.openInventory(inv);
    }

    /**
     * Places items in the same order openSection counted them, so slot numbers stay the same
     * across redraws.
     */
    private void drawSection(SettingsHolder holder, Section section) {
        Inventory inv = holder.getInventory();
        DetectionConfig cfg = plugin.getDetectionConfig();
        String key = section.key();
        int slot = 0;

        for (Numeric n : section.numerics()) {
            // The bundled detections.json holds every field, so the min fallback rarely shows.
            String value = n.integer()
                    ? String.valueOf(cfg.getInt(key, n.key(), (int) n.min()))
                    : format(cfg.getDouble(key, n.key(), n.min()));
            // The lore shows the step sizes through format, so a step of 1.0 reads as ±1 and 0.050
            // reads as ±0.05.
            inv.setItem(slot, item(Material.PAPER, "<white>" + n.label() + "</white>",
                    List.of(mm.deserialize("<gray>Value: <yellow>" + value + "</yellow></gray>"),
                            mm.deserialize("<dark_gray>Left/Right: ±" + format(n.step())
                                    + ", Shift: ±" + format(n.bigStep()) + "</dark_gray>"))));
            holder.bind(slot, (p, click) -> {
                // Shift picks bigStep and right click negates it: with step 1 and bigStep 10, a
                // shift-right-click gives a delta of -10.
                double delta = click.isShiftClick() ? n.bigStep() : n.step();
                adjust(section, n, click.isRightClick() ? -delta : delta);
                drawSection(holder, section);
            });
            slot++;
        }

        for (String b : section.booleans()) {
            // A boolean missing from the config reads as false, both here for display and in the
            // click toggle below.
            boolean on = cfg.getBoolean(key, b, false);
            inv.setItem(slot, item(on ? Material.LIME_DYE : Material.GRAY_DYE, "<white>" + b + "</white>",
                    List.of(mm.deserialize("<gray>Value: " + (on ? "<green>yes</green>" : "<red>no</red>") + "</gray>"),
                            mm.deserialize("<dark_gray>Click: toggle</dark_gray>"))));
            holder.bind(slot, (p, click) -> {
                plugin.getDetectionConfig().setBoolean(key, b, !plugin.getDetectionConfig().getBoolean(key, b, false));
                drawSection(holder, section);
            });
            slot++;
        }

        if (SettingsSchema.hasAction(section)) {
            // Shown through an unparsed placeholder, so whatever string is stored appears
            // literally, including an action not in ACTIONS.
            String action = cfg.getString(key, "action", "alert");
            inv.setItem(slot, item(Material.COMPARATOR, "<white>Action</white>",
                    List.of(mm.deserialize("<gray>Value: <yellow><value></yellow></gray>", Placeholder.unparsed("value", action)),
                            mm.deserialize("<dark_gray>Click: alert → setback → flag</dark_gray>"))));
            holder.bind(slot, (p, click) -> {
                // Re-reads the stored action on each click; from "flag" (index 2) the step (2 + 1)
                // % 3 = 0 wraps back to "alert".
                String current = plugin.getDetectionConfig().getString(key, "action", "alert");
                // An unknown value sits before "alert", so it cycles to "alert" first.
                int next = (ACTIONS.indexOf(current) + 1) % ACTIONS.size();
                plugin.getDetectionConfig().setString(key, "action", ACTIONS.get(next));
                drawSection(holder, section);
            });
            slot++;
        }

        for (TextField field : SettingsSchema.textsIn(key)) {
            // Unparsed, so the stored MiniMessage templates show as typed rather than rendered.
            String value = cfg.getString(key, field.key(), "");
            inv.setItem(slot, item(Material.NAME_TAG, "<white>" + field.label() + "</white>",
                    List.of(mm.deserialize("<gray>Value: <white><value></white></gray>", Placeholder.unparsed("value", value)),
                            mm.deserialize("<dark_gray>Click: type a new value in chat</dark_gray>"))));
            holder.bind(slot, (p, click) -> {
                // The chest closes first so the player can type in chat; put replaces any earlier
                // pending prompt for this UUID, so only the last field clicked counts.
                p.closeInventory();
                prompts.put(p.getUniqueId(), field);
                p.sendMessage(mm.deserialize(PREFIX + "<gray>Type the new value for <white>" + field.label()
                        + "</white> in chat, or <white>cancel</white>.</gray>"));
            });
            slot++;
        }

        // As in the category view, the back item takes the last slot.
        int back = inv.getSize() - 1;
        inv.setItem(back, backItem());
        // categoryOf gives null when no category carries the section's category name.
        Category category = categoryOf(section);
        holder.bind(back, (p, click) -> openCategory(p, category));
    }

    // -------- Changes --------

    /** Adds {@code delta} to a numeric, kept within its min..max, and saves it. */
    private void adjust(Section section, Numeric n, double delta) {
        DetectionConfig cfg = plugin.getDetectionConfig();
        // Integer fields round the delta to a whole number first, so a step whose size is below
        // 0.5 changes nothing.
        if (n.integer()) {
            int current = cfg.getInt(section.key(), n.key(), (int) n.min());
            // The sum is clamped into min..max: current 98, delta 5 and max 100 store 100.
            int next = (int) Math.max(n.min(), Math.min(n.max(), current + Math.round(delta)));
            cfg.setInt(section.key(), n.key(), next);
        } else {
            double current = cfg.getDouble(section.key(), n.key(), n.min());
            // Rounded to six places so repeated steps such as 0.05 don't pile up float noise.
            double next = Math.round((current + delta) * 1_000_000d) / 1_000_000d;
            // After rounding, for example 0.1 + 0.05 = 0.15000000000000002 becoming 0.15, the
            // result is clamped into min..max and saved.
            cfg.setDouble(section.key(), n.key(), Math.max(n.min(), Math.min(n.max(), next)));
        }
    }

    /**
     * Removes and returns the text field {@code uuid} was asked to type, or null when there is no
     * prompt pending. Safe to call from the async chat thread.
     */
    TextField takePrompt(UUID uuid) {
        // remove makes the prompt single-use: the first chat line after the click claims it, and
        // later lines get null.
        return prompts.remove(uuid);
    }

    /**
     * Saves {@code text} into {@code field}, unless it is {@code cancel}, then reopens the field's
     * section. Runs on the main thread.
     */
    void applyText(Player player, TextField field, String text) {
        // The check ignores case, so "Cancel" or "CANCEL" also leaves the value unchanged; any
        // other text is stored exactly as typed.
        if (text.equalsIgnoreCase("cancel")) {
            player.sendMessage(mm.deserialize(PREFIX + "<gray>Cancelled; <white>" + field.label()
                    + "</white> is unchanged.</gray>"));
        } else {
            plugin.getDetectionConfig().setString(field.sectionKey(), field.key(), text);
            player.sendMessage(mm.deserialize(PREFIX + "<gray>Saved <white>" + field.label() + "</white>.</gray>"));
        }
        // The section is looked up by key because the prompt keeps only the TextField; reopening
        // builds a fresh view that shows the new value.
        openSection(player, SettingsSchema.byKey(field.sectionKey()));
    }

    // -------- Helpers --------

    private static Category categoryOf(Section section) {
        // Linear match on the category name; null when none matches.
        for (Category c : SettingsSchema.CATEGORIES) {
            if (c.name().equals(section.category())) return c;
        }
        return null;
    }

    /** The smallest multiple of 9 that fits {@code slots}, at most 54. */
    private static int size(int slots) {
        // (slots + 8) / 9 * 9 rounds up to whole rows: 10 slots give 18, 0 gives 0 and is raised
        // to 9, and 60 gives 63 and is capped at 54, the largest chest.
        return Math.min(54, Math.max(9, (slots + 8) / 9 * 9));
    }

    /** The named material, or PAPER when the name is unknown. */
    private static Material material(String name) {
        // Resolves the schema's icon name; anything matchMaterial cannot resolve falls back to
        // PAPER so the item still shows.
        Material m = Material.matchMaterial(name);
        return m != null ? m : Material.PAPER;
    }

    /** A number without trailing zeros, e.g. 4.0 gives "4" and 0.050 gives "0.05". */
    private static String format(double value) {
        // valueOf goes through Double.toString, so 0.1 prints as 0.1 and not its binary expansion,
        // and toPlainString avoids exponent notation for very small steps.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private ItemStack backItem() {
        return item(Material.ARROW, "<gray>Back</gray>", List.of());
    }

    private ItemStack item(Material material, String name, List<Component> lore) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        // Italic is switched off because custom item names and lore otherwise render in italics in
        // the client.
        meta.displayName(mm.deserialize(name).decoration(TextDecoration.ITALIC, false));
        List<Component> lines = new ArrayList<>();
        // Each lore line gets the same treatment, collected into a new list rather than changing
        // the one passed in.
        for (Component line : lore) lines.add(line.decoration(TextDecoration.ITALIC, false));
        meta.lore(lines);
        stack.setItemMeta(meta);
        return stack;
    }
}
