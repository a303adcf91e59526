/*
 * Feeds item-consume, bow-shoot and block-place events into the matching per-player check, which
 * is found by class in the player's PlayerData check list. Every handler runs at MONITOR priority
 * and ignores cancelled events, so it sees only the final outcome. Each handler returns early when
 * the player has no PlayerData, when the named detection is disabled in config, or when no
 * matching check exists. Consume and shoot report the time since the recorded use start, and place
 * reports flags about the block's position and the player's motion.
 */
package com.bratedex.listener;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.impl.combat.FastBowCheck;
import com.bratedex.check.impl.combat.FastUseCheck;
import com.bratedex.check.impl.movement.ScaffoldCheck;
import com.bratedex.player.PlayerData;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;

/**
 * Routes consume / shoot / place events into {@link FastUseCheck},
 * {@link FastBowCheck} and {@link ScaffoldCheck}.
 */
public class CombatEventListener implements Listener {

    private final AntiCheatPlugin plugin;

    public CombatEventListener(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        PlayerData d = plugin.getPlayerDataManager().get(event.getPlayer());
        // A use start of zero or below means no item use is being timed, so there is no elapsed
        // time to report.
        if (d == null || d.getUseStartMillis() <= 0) return;
        if (!plugin.getDetectionConfig().isEnabled("FastUse")) return;
        FastUseCheck check = find(d, FastUseCheck.class);
        if (check != null) {
            // Wall-clock milliseconds since the use began; for example, a start of 1000 and a
            // current time of 1150 give 150.
            long elapsed = System.currentTimeMillis() - d.getUseStartMillis();
            check.report(elapsed, event.getItem().getType().name());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onShoot(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        PlayerData d = plugin.getPlayerDataManager().get(player);
        if (d == null || d.getUseStartMillis() <= 0) return;
        if (!plugin.getDetectionConfig().isEnabled("FastBow")) return;
        FastBowCheck check = find(d, FastBowCheck.class);
        if (check != null) {
            long elapsed = System.currentTimeMillis() - d.getUseStartMillis();
            check.report(elapsed, event.getForce());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        PlayerData d = plugin.getPlayerDataManager().get(event.getPlayer());
        if (d == null) return;
        if (!plugin.getDetectionConfig().isEnabled("Scaffold")) return;
        ScaffoldCheck check = find(d, ScaffoldCheck.class);
        if (check == null) return;

        Player p = event.getPlayer();
        Block b = event.getBlockPlaced();
        double feetY = p.getLocation().getY();
        // Compares the block's integer Y with the player's exact feet height, so a block at y 63
        // counts as below feet 64.0.
        boolean belowFeet = b.getY() < feetY;
        double mdx = d.getX() - d.getLastX();
        double mdz = d.getZ() - d.getLastZ();
        // Compares the squared horizontal step with 0.0009 to avoid a square root, which means a
        // step above 0.03 blocks; dx 0.02 and dz 0.02 give 0.0008, which counts as not moving.
        boolean moving = mdx * mdx + mdz * mdz > 0.0009;
        // Probes two blocks below the floored feet level in the player's current column; for
        // example, feetY 64.5 probes y 62.
        int by = (int) Math.floor(feetY) - 2;
        boolean overAir = !p.getWorld().getBlockAt(p.getLocation().getBlockX(), by,
                p.getLocation().getBlockZ()).getType().isSolid();
        check.report(belowFeet, moving, overAir, b.getType().name());
    }

    @SuppressWarnings("unchecked")
    private <T extends Check> T find(PlayerData data, Class<T> type) {
        for (Check c : data.getChecks()) {
            if (type.isInstance(c)) return (T) c;
        }
        return null;
    }
}
