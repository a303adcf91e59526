/*
 * Keeps each player's PlayerData in step with server events that other modules read. Velocity,
 * teleport and respawn events record a timestamp and then ask the transaction manager for a
 * transaction id. Only a non-negative id causes the pending velocity or teleport to be stored
 * against that id. Flight, sprint, glide, vehicle and potion events copy the new value onto
 * PlayerData, and resyncSnapshot rebuilds all of these from the live Player. Every handler drops
 * events for players without PlayerData, and every handler except onRespawn runs at MONITOR
 * priority and ignores cancelled events.
 */
package com.bratedex.listener;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.player.PlayerData;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.event.entity.EntityToggleGlideEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.event.vehicle.VehicleEnterEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

/**
 * Submits / mirrors state that other modules depend on:
 * <ul>
 *   <li>Velocity events send a transaction and record the pending velocity.</li>
 *   <li>Teleports / respawns send a transaction and mark a pending teleport.</li>
 *   <li>Flight / sprint / glide / vehicle / potion changes are mirrored onto
 *       {@link PlayerData}.</li>
 * </ul>
 */
public class StateListener implements Listener {

    private final AntiCheatPlugin plugin;

    public StateListener(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * May return null for a player that is not tracked; every caller checks for null and then does
     * nothing.
     */
    private PlayerData data(Player player) {
        return plugin.getPlayerDataManager().get(player);
    }

    // --- velocity --------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVelocity(PlayerVelocityEvent event) {
        PlayerData d = data(event.getPlayer());
        if (d == null) return;
        Vector v = event.getVelocity();
        // Keeps only the horizontal magnitude and ignores Y; for example, x 3 and z 4 give 5.
        double horizontal = Math.sqrt(v.getX() * v.getX() + v.getZ() * v.getZ());
        // Stored before the transaction is sent, so the time and magnitude are recorded even when
        // no id comes back.
        d.setLastVelocity(System.currentTimeMillis(), horizontal);
        int id = plugin.getTransactionManager().sendTransaction(event.getPlayer(), d);
        // A negative id means no transaction was issued, and in that case nothing is marked
        // pending.
        if (id >= 0) {
            d.setPendingVelocity(id, horizontal);
            // Remember the normalized horizontal direction of the velocity.
            double dirX = horizontal > 1e-6 ? v.getX() / horizontal : 0;
            double dirZ = horizontal > 1e-6 ? v.getZ() / horizontal : 0;
            d.setPendingVelocityDir(dirX, dirZ);
        }
    }

    // --- teleports -------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        PlayerData d = data(event.getPlayer());
        if (d == null) return;
        markTeleport(event.getPlayer(), d);
    }

    /**
     * This handler has no ignoreCancelled, so it runs for every respawn that reaches MONITOR.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent event) {
        PlayerData d = data(event.getPlayer());
        if (d == null) return;
        markTeleport(event.getPlayer(), d);
    }

    /**
     * Shared by teleport and respawn: it stamps the time first, then sets the pending id and the
     * pending flag together only when a transaction id was issued.
     */
    private void markTeleport(Player player, PlayerData d) {
        d.setLastTeleportMillis(System.currentTimeMillis());
        int id = plugin.getTransactionManager().sendTransaction(player, d);
        if (id >= 0) {
            d.setPendingTeleport(id);
            d.setTeleportPending(true);
        }
    }

    // --- mirrored player state ------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onToggleFlight(PlayerToggleFlightEvent event) {
        PlayerData d = data(event.getPlayer());
        if (d != null) d.setFlying(event.isFlying());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onToggleSprint(PlayerToggleSprintEvent event) {
        PlayerData d = data(event.getPlayer());
        if (d != null) d.setSprinting(event.isSprinting());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onToggleGlide(EntityToggleGlideEvent event) {
        // Only players are tracked; gliding by any other entity is ignored.
        if (!(event.getEntity() instanceof Player player)) return;
        PlayerData d = data(player);
        if (d != null) d.setGliding(event.isGliding());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVehicleEnter(VehicleEnterEvent event) {
        if (!(event.getEntered() instanceof Player player)) return;
        PlayerData d = data(player);
        if (d != null) d.setInVehicle(true);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onVehicleExit(VehicleExitEvent event) {
        if (!(event.getExited() instanceof Player player)) return;
        PlayerData d = data(player);
        if (d != null) d.setInVehicle(false);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPotion(EntityPotionEffectEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        PlayerData d = data(player);
        if (d == null) return;
        EntityPotionEffectEvent.Action action = event.getAction();
        // CLEARED resets all three tracked amplifiers to -1, the value used here for an absent
        // effect, without checking which type was modified.
        if (action == EntityPotionEffectEvent.Action.CLEARED) {
            d.setSpeedAmplifier(-1);
            d.setJumpAmplifier(-1);
            d.setLevitationAmplifier(-1);
            return;
        }
        // The getter is deprecated, hence the suppression; a null type leaves all amplifiers
        // unchanged.
        @SuppressWarnings("deprecation")
        PotionEffectType mod = event.getModifiedType();
        if (mod == null) return;
        // A removal, or a change with no new effect, stores -1; otherwise the new amplifier is
        // stored, so Speed II arrives as 1.
        int amplifier = (action == EntityPotionEffectEvent.Action.REMOVED
                || event.getNewEffect() == null)
                ? -1 : event.getNewEffect().getAmplifier();
        // Effects other than speed, jump boost and levitation fall through and are not mirrored.
        if (mod.equals(PotionEffectType.SPEED)) {
            d.setSpeedAmplifier(amplifier);
        } else if (mod.equals(PotionEffectType.JUMP_BOOST)) {
            d.setJumpAmplifier(amplifier);
        } else if (mod.equals(PotionEffectType.LEVITATION)) {
            d.setLevitationAmplifier(amplifier);
        }
    }

    /**
     * Re-reads all mirrored state from the live {@link Player} object.
     */
    public void resyncSnapshot(Player player, PlayerData data) {
        // A missing effect comes back as null and is mapped to -1, the same convention onPotion
        // uses.
        PotionEffect speed = player.getPotionEffect(PotionEffectType.SPEED);
        PotionEffect jump = player.getPotionEffect(PotionEffectType.JUMP_BOOST);
        PotionEffect lev = player.getPotionEffect(PotionEffectType.LEVITATION);
        data.setSpeedAmplifier(speed != null ? speed.getAmplifier() : -1);
        data.setJumpAmplifier(jump != null ? jump.getAmplifier() : -1);
        data.setLevitationAmplifier(lev != null ? lev.getAmplifier() : -1);
        // Reads the live booleans directly and overwrites whatever the toggle and vehicle handlers
        // last stored.
        data.setFlying(player.isFlying());
        data.setGliding(player.isGliding());
        data.setInVehicle(player.isInsideVehicle());
        data.setSprinting(player.isSprinting());
        // Also seed the bypass flag.
        data.setBypass(player.hasPermission("talon.bypass"));
    }
}
