package com.bratedex.check.impl.movement;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.config.DetectionConfig;
import com.bratedex.player.PlayerData;

import org.bukkit.GameMode;
import org.bukkit.GameRule;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * Tracks a server-side fall distance and reports landings that were not
 * followed by fall damage within a short grace window.
 */
public final class NoFallTracker {

    /** Time after a landing that fall damage may still arrive before it counts as evaded. */
    private static final long DAMAGE_GRACE_MILLIS = 150L;

    private NoFallTracker() {}

    /**
     * Resolves an old pending landing before sampling, so a landing recorded now is judged no
     * sooner than DAMAGE_GRACE_MILLIS later.
     */
    public static void track(Player player, PlayerData data, AntiCheatPlugin plugin) {
        DetectionConfig cfg = plugin.getDetectionConfig();
        if (!cfg.isEnabled("NoFall")) return;

        long now = System.currentTimeMillis();
        boolean debug = cfg.getBoolean("NoFall", "debug", false);

        // --- Resolve any pending landing once its grace window has passed. ---
        double pendingFall = data.getPendingNoFallFall();
        if (pendingFall > 0 && now - data.getPendingNoFallMillis() >= DAMAGE_GRACE_MILLIS) {
            // Damage up to 60 ms before the recorded landing still counts: landing at 1000 with
            // damage at 960 passes, damage at 930 does not.
            boolean tookDamage = data.getLastFallDamageMillis()
                    >= data.getPendingNoFallMillis() - 60L;
            if (debug) {
                plugin.getLogger().info(String.format(
                        "[NoFall] verdict fall=%.2f tookDamage=%b", pendingFall, tookDamage));
            }
            if (!tookDamage) {
                NoFallCheck check = findCheck(data);
                if (check != null) check.reportEvasion(pendingFall);
            }
            // Cleared whatever the verdict, so each landing is judged once; a missing NoFallCheck
            // silently drops the report.
            data.setPendingNoFallFall(0);
        }

        // --- Sample airborne accumulation off the server's own movement. ---
        double y = player.getLocation().getY();
        boolean ground = data.isServerOnGround();
        double lastY = data.getLastSampledY();
        // Stored before the NaN test so the first call seeds the previous Y.
        data.setLastSampledY(y);

        // NaN means no earlier sample; only the airborne state is recorded, with no distance.
        if (Double.isNaN(lastY)) {
            data.setFallWasAirborne(!ground);
            return;
        }
        double dy = y - lastY;

        if (ground) {
            if (data.isFallWasAirborne()) {
                // Just landed.
                double fall = data.getServerFallDistance();
                double minFall = cfg.getDouble("NoFall", "minFallDistance", 5.0);
                boolean exempt = isExempt(player, data);
                if (debug) {
                    plugin.getLogger().info(String.format(
                            "[NoFall] landed fall=%.2f minFall=%.2f exempt=%b", fall, minFall, exempt));
                }
                // Only one landing can be pending; a second landing inside the grace window is not
                // recorded.
                if (fall >= minFall && !exempt && data.getPendingNoFallFall() <= 0) {
                    data.setPendingNoFallFall(fall);
                    data.setPendingNoFallMillis(now);
                }
            }
            // Cleared on every grounded sample, whether or not a landing was recorded.
            data.setServerFallDistance(0);
            data.setFallWasAirborne(false);
        } else {
            // Descent while the fall is broken is not carried into the next landing.
            if (breaksFall(data)) {
                data.setServerFallDistance(0);
            } else if (dy < 0) {
                // Only descents add and climbs never subtract: rising 1 then dropping 6
                // accumulates 6.
                data.setServerFallDistance(data.getServerFallDistance() - dy);
            }
            data.setFallWasAirborne(true);
        }
    }

    private static boolean isExempt(Player player, PlayerData data) {
        // If the world has fall damage disabled, skip this check entirely.
        Boolean fallDamage = player.getWorld().getGameRuleValue(GameRule.FALL_DAMAGE);
        // A null rule value is treated as fall damage enabled.
        if (fallDamage != null && !fallDamage) return true;
        // State-based exemptions.
        if (breaksFall(data)) return true;
        // Brief forgiveness after a teleport.
        int teleportExempt = AntiCheatPlugin.getInstance()
                .getDetectionConfig().speed().teleportExemptMillis();
        if (data.isMovementExempt(teleportExempt)) return true;
        // Creative and spectator players can't take fall damage.
        GameMode gm = player.getGameMode();
        if (gm == GameMode.CREATIVE || gm == GameMode.SPECTATOR) return true;
        // Enchantments and effects that reduce fall damage.
        if (hasFeatherFalling(player)) return true;
        if (hasSlowFalling(player)) return true;
        // Blocks beneath the feet that soften or cancel the fall.
        if (softBlockBelow(player)) return true;
        return false;
    }

    /** Liquid, climbing, riding, gliding, flight and levitation break a fall. */
    private static boolean breaksFall(PlayerData data) {
        return data.isInLiquid() || data.isOnClimbable() || data.isInVehicle()
                || data.isGliding() || data.isFlying() || data.getLevitationAmplifier() >= 0;
    }

    private static boolean hasFeatherFalling(Player player) {
        ItemStack boots = player.getInventory().getBoots();
        if (boots == null) return false;
        for (Enchantment e : boots.getEnchantments().keySet()) {
            if (e.getKey().getKey().equals("feather_falling")
                    || e.getKey().getKey().equals("protection_fall")) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSlowFalling(Player player) {
        for (PotionEffect pe : player.getActivePotionEffects()) {
            if (pe.getType().getKey().getKey().equals("slow_falling")) return true;
        }
        return false;
    }

    private static boolean softBlockBelow(Player player) {
        // Samples 0.2 below the feet to reach the block being landed on.
        Material m = player.getLocation().clone().subtract(0, 0.2, 0).getBlock().getType();
        String n = m.name();
        return n.equals("SLIME_BLOCK")
                || n.equals("HONEY_BLOCK")
                || n.equals("HAY_BLOCK")
                || n.equals("COBWEB")
                || n.equals("POWDER_SNOW")
                || n.equals("SWEET_BERRY_BUSH")
                || n.equals("WATER")
                || n.equals("LAVA")
                || n.equals("SCAFFOLDING")
                || n.equals("LADDER")
                || n.equals("VINE")
                || n.endsWith("_BED")
                || n.contains("BUBBLE_COLUMN");
    }

    private static NoFallCheck findCheck(PlayerData data) {
        for (Check c : data.getChecks()) {
            // Returns the first registered NoFallCheck, or null if the player has none.
            if (c instanceof NoFallCheck nf) return nf;
        }
        return null;
    }
}
