/*
 * Runs for every inbound packet of a tracked player. It first updates PlayerData from movement
 * packets, or passes a Pong's id to TransactionManager.onPong. It then offers the same event to
 * each of the player's checks whose section is enabled. Because the state update comes first,
 * checks see the position, rotation and packet gap of the packet they are handling.
 */
package com.bratedex.packet;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.config.DetectionConfig;
import com.bratedex.libs.pe.api.event.PacketListenerAbstract;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.protocol.world.Location;
import com.bratedex.libs.pe.api.wrapper.play.client.WrapperPlayClientPlayerFlying;
import com.bratedex.libs.pe.api.wrapper.play.client.WrapperPlayClientPong;
import com.bratedex.player.PlayerData;

import org.bukkit.entity.Player;

/**
 * Feeds inbound packets into PlayerData and the player's checks. Movement packets update the
 * tracked position, rotation and packet timing before any check sees them, and a Pong is handed to
 * the TransactionManager.
 */
public class PacketListenerImpl extends PacketListenerAbstract {

    private final AntiCheatPlugin plugin;

    public PacketListenerImpl(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onPacketReceive(PacketReceiveEvent event) {
        Player player = event.getPlayer();
        if (player == null) return;
        PlayerData data = plugin.getPlayerDataManager().get(player);
        // Packets before the join (or after the quit) have no PlayerData and are ignored.
        if (data == null) return;

        if (WrapperPlayClientPlayerFlying.isFlying(event.getPacketType())) {
            WrapperPlayClientPlayerFlying flying = new WrapperPlayClientPlayerFlying(event);
            long now = System.currentTimeMillis();
            // The first movement packet has no predecessor, so the gap keeps its one-tick default.
            if (data.getLastMovePacketMillis() > 0) {
                // Packets at 1000 and 1050 ms give a gap of 50.
                data.setLastMovePacketGap(now - data.getLastMovePacketMillis());
            }
            data.setLastMovePacketMillis(now);
            // Position and rotation are tracked independently: a rotation-only packet keeps the
            // position, and a position-only packet leaves yaw and pitch as they were.
            if (flying.hasPositionChanged()) {
                Location l = flying.getLocation();
                data.updatePosition(l.getX(), l.getY(), l.getZ(), flying.isOnGround());
            } else {
                // No position: the current one is stored again with the new ground flag, so the
                // delta of this packet is zero.
                data.updatePosition(data.getX(), data.getY(), data.getZ(), flying.isOnGround());
            }
            if (flying.hasRotationChanged()) {
                data.updateRotation(flying.getLocation().getYaw(), flying.getLocation().getPitch());
            }
        } else if (event.getPacketType() == PacketType.Play.Client.PONG) {
            // The Pong is processed before the checks run, so they already see any velocity or
            // teleport it confirmed.
            plugin.getTransactionManager().onPong(data, new WrapperPlayClientPong(event).getId());
        }

        DetectionConfig cfg = plugin.getDetectionConfig();
        for (Check check : data.getChecks()) {
            // Enabled state is looked up by check name on every packet, so a config reload takes
            // effect without rebuilding the check list; Pongs and all other packets reach the
            // checks too.
            if (cfg.isEnabled(check.getName())) {
                check.onPacket(event);
            }
        }
    }
}
