/*
 * Sends server Pings through PacketEvents and matches the client's Pongs against the player's
 * TransactionTracker. sendTransaction returns the id, which callers can record in PlayerData as
 * the pending velocity or teleport id. onPong, called by PacketListenerImpl, turns a matching id
 * into a ping sample and into the confirmation of that velocity or teleport.
 */
package com.bratedex.latency;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.libs.pe.api.PacketEvents;
import com.bratedex.libs.pe.api.wrapper.play.server.WrapperPlayServerPing;
import com.bratedex.player.PlayerData;

import org.bukkit.entity.Player;

/**
 * Ping/pong transactions. A Ping goes out with the player's next transaction id; its Pong
 * measures the transaction ping and confirms the velocity or teleport that was keyed to it.
 */
public class TransactionManager {

    private final AntiCheatPlugin plugin;

    public TransactionManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Sends a Ping and returns its id, or -1 without sending anything when the Latency section
     * is disabled or the player has no PacketEvents user.
     */
    public int sendTransaction(Player player, PlayerData data) {
        if (!plugin.getDetectionConfig().isEnabled("Latency")) return -1;
        if (PacketEvents.getAPI().getPlayerManager().getUser(player) == null) return -1;
        // The send time is stamped before the packet goes out, so the measured ping includes the
        // sending itself.
        int id = data.getTransactions().next(System.currentTimeMillis());
        PacketEvents.getAPI().getPlayerManager().sendPacket(player, new WrapperPlayServerPing(id));
        return id;
    }

    /** Handles a Pong; ids that were never sent, or were already confirmed, are ignored. */
    public void onPong(PlayerData data, int id) {
        long sent = data.getTransactions().confirm(id);
        if (sent < 0) return;
        long now = System.currentTimeMillis();
        // Sent at 1000 and answered at 1048 gives a transaction ping of 48 ms.
        data.setTransactionPing((int) (now - sent));
        // The client has now received the velocity, so AntiKnockback starts judging from here.
        if (id == data.getPendingVelocityId()) {
            data.armVelocityVerify(now, data.getPendingVelocityHorizontal(),
                    data.getPendingVelocityDirX(), data.getPendingVelocityDirZ());
            data.clearPendingVelocity();
        }
        // Once the teleport's Pong is in, the player is no longer marked as having a teleport
        // pending.
        if (id == data.getPendingTeleportId()) {
            data.clearPendingTeleport();
            data.setTeleportPending(false);
        }
    }
}
