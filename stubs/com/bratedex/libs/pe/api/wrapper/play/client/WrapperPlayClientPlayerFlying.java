// Stand-in for PacketEvents, written for this project; see README.md.
package com.bratedex.libs.pe.api.wrapper.play.client;

import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.bratedex.libs.pe.api.protocol.world.Location;
import com.bratedex.libs.pe.api.wrapper.PacketWrapper;

/**
 * Stand-in for PacketEvents: the four movement packets. Position carries x y z, rotation yaw pitch, both carry x y z yaw
 * pitch; each ends with onGround.
 */
public class WrapperPlayClientPlayerFlying extends PacketWrapper<WrapperPlayClientPlayerFlying> {

    private final boolean positionChanged;
    private final boolean rotationChanged;
    private final Location location;
    private final boolean onGround;

    public WrapperPlayClientPlayerFlying(PacketReceiveEvent event) {
        super(event.getPacketType());
        PacketTypeCommon type = event.getPacketType();
        positionChanged = type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION;
        rotationChanged = type == PacketType.Play.Client.PLAYER_ROTATION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION;
        int i = 0;
        double x = 0;
        double y = 0;
        double z = 0;
        float yaw = 0;
        float pitch = 0;
        // This stub parses each field from the event's text values in turn, whereas PacketEvents
        // decodes the packet's bytes. A missing value throws ArrayIndexOutOfBoundsException, and
        // bad number text throws NumberFormatException.
        if (positionChanged) {
            x = Double.parseDouble(event.getValue(i++));
            y = Double.parseDouble(event.getValue(i++));
            z = Double.parseDouble(event.getValue(i++));
        }
        if (rotationChanged) {
            yaw = Float.parseFloat(event.getValue(i++));
            pitch = Float.parseFloat(event.getValue(i++));
        }
        location = new Location(x, y, z, yaw, pitch);
        onGround = Boolean.parseBoolean(event.getValue(i));
    }

    public static boolean isFlying(PacketTypeCommon type) {
        return type == PacketType.Play.Client.PLAYER_FLYING
                || type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION
                || type == PacketType.Play.Client.PLAYER_ROTATION;
    }

    public boolean hasPositionChanged() { return positionChanged; }
    public boolean hasRotationChanged() { return rotationChanged; }
    public Location getLocation() { return location; }
    public boolean isOnGround() { return onGround; }
}
