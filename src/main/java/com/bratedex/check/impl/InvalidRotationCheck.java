package com.bratedex.check.impl;

import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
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
