package com.bratedex.check.impl;

import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.bratedex.player.PlayerData;

/**
 * Flags rotations outside the legal [-90, 90] pitch range and non-finite
 * pitch/yaw. Normal client never sends these.
 */
public class InvalidRotationCheck extends Check {

    public InvalidRotationCheck(PlayerData data) {
        super(data, "InvalidRotation", CheckType.PACKET);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        // Only a packet that carries a rotation is judged, so one bad rotation flags once.
        PacketTypeCommon type = event.getPacketType();
        if (type != PacketType.Play.Client.PLAYER_ROTATION
                && type != PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION) return;

        float pitch = data.getPitch();
        float yaw = data.getYaw();

        boolean badPitch = pitch > 90f || pitch < -90f;
        // NaN fails both comparisons in badPitch, so only this test catches it. Yaw is checked for
        // finiteness alone, and any finite yaw passes.
        boolean badFloat = !Float.isFinite(pitch) || !Float.isFinite(yaw);

        if (badPitch || badFloat) {
            fail("pitch=" + pitch + " yaw=" + yaw);
        }
    }
}
