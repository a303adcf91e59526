/*
 * On each ATTACK packet, rebuilds the look vector from yaw and pitch, rewinds the tracked target's
 * samples by ping, and takes the smallest angle between that vector and the target's body centre.
 * That angle, plus the yaw and pitch change from the previous stored rotation, marks the attack
 * suspicious; a shared buffer decides whether fail is called.
 */
package com.bratedex.check.impl.combat;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.DetectionConfig;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.wrapper.play.client.WrapperPlayClientAttack;
import com.bratedex.player.PlayerData;
import com.bratedex.world.EntityTracker;

/**
 * Catches hitting a target the attacker isn't looking at: the smallest angle between the look
 * vector and the target's body centre over samples within the ping-based rewind window must not
 * exceed maxAngle.
 *
 * Also flags rotation snaps on the attack tick (a large move on both axes, or a very large move
 * on either axis). Both layers feed a small buffer so single flicks don't instantly flag.
 */
public class KillAuraCheck extends Check {

    private static final String SECTION = "KillAura";

    // Standing eye height.
    private static final double EYE_HEIGHT = 1.62;

    /**
     * Plus 1 per suspicious attack, minus 2 after a flag, minus 0.5 per clean attack, never below
     * zero; with the default of 3, three in a row flag, then two more are needed.
     */
    private double buffer;

    public KillAuraCheck(PlayerData data) {
        super(data, SECTION, CheckType.COMBAT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        if (event.getPacketType() != PacketType.Play.Client.ATTACK) {
            return;
        }

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        WrapperPlayClientAttack wrapper = new WrapperPlayClientAttack(event);

        EntityTracker.Tracked target = plugin.getEntityTracker().get(wrapper.getEntityId());
        if (target == null) return;

        double ex = data.getX();
        double ey = data.getY() + EYE_HEIGHT;
        double ez = data.getZ();

        double yaw = Math.toRadians(data.getYaw());
        double pitch = Math.toRadians(data.getPitch());
        // MC: forward dir (x,y,z) = (-sin(yaw)*cos(pitch), -sin(pitch), cos(yaw)*cos(pitch))
        double cosPitch = Math.cos(pitch);
        // At yaw 0 and pitch 0 this is (0, 0, 1); yaw 90 gives (-1, 0, 0).
        double lx = -cosPitch * Math.sin(yaw);
        double ly = -Math.sin(pitch);
        double lz = cosPitch * Math.cos(yaw);

        long now = System.currentTimeMillis();
        int ping = Math.max(0, data.getTransactionPing());
        int rewindCap = cfg.getInt(SECTION, "rewindCapMillis", 600);
        // Example: ping 120 rewinds 170 ms; ping 800 would give 850 but is capped at the default
        // 600.
        long windowStart = now - Math.min(ping + 50L, rewindCap);

        // Aim at the vertical middle of the target's box.
        double bodyCenterY = target.height() / 2.0;

        EntityTracker.Sample[] snap = target.snapshot();
        double bestAngle = Double.MAX_VALUE;
        EntityTracker.Sample newest = null;
        // newest is found among all samples, even ones older than the window, so the fallback has
        // something to use.
        for (EntityTracker.Sample s : snap) {
            if (s == null) continue;
            if (newest == null || s.time > newest.time) newest = s;
            if (s.time < windowStart) continue;
            double a = angleTo(ex, ey, ez, lx, ly, lz, s.x, s.y + bodyCenterY, s.z);
            if (a < bestAngle) bestAngle = a;
        }
        if (bestAngle == Double.MAX_VALUE) {
            // Fall back to the newest sample if none is inside the window.
            if (newest == null) return;
            bestAngle = angleTo(ex, ey, ez, lx, ly, lz, newest.x, newest.y + bodyCenterY, newest.z);
        }

        double maxAngle = cfg.getDouble(SECTION, "maxAngle", 65.0);
        double snapYaw = cfg.getDouble(SECTION, "yawSnapMin", 40.0);
        double snapPitch = cfg.getDouble(SECTION, "pitchSnapMin", 8.0);
        double jumpYaw = cfg.getDouble(SECTION, "yawSnap", 140.0);
        double jumpPitch = cfg.getDouble(SECTION, "pitchSnap", 30.0);
        int need = cfg.getInt(SECTION, "buffer", 3);

        // Wrapping keeps a turn across the seam small: a raw difference of 350 becomes -10, so
        // yawDelta is 10.
        float yawDelta = Math.abs(wrapDegrees(data.getYaw() - data.getLastYaw()));
        float pitchDelta = Math.abs(data.getPitch() - data.getLastPitch());

        boolean debug = cfg.getBoolean(SECTION, "debug", false);
        if (debug) plugin.getLogger().info(String.format("[KillAura] angle=%.1f maxAngle=%.1f yawDelta=%.1f pitchDelta=%.1f",
                bestAngle, maxAngle, yawDelta, pitchDelta));

        boolean badAngle = bestAngle > maxAngle;
        // badSnap needs both axes past the smaller limits (40 yaw and 8 pitch by default); badJump
        // needs one axis past the larger ones (140 or 30).
        boolean badSnap = yawDelta > snapYaw && pitchDelta > snapPitch;
        boolean badJump = yawDelta > jumpYaw || pitchDelta > jumpPitch;

        if (badAngle || badSnap || badJump) {
            buffer += 1.0;
            if (buffer >= need) {
                // When the angle and a snap both fire, the angle reason is reported.
                String reason = badAngle
                        ? String.format("hit-without-facing angle=%.1f", bestAngle)
                        : String.format("aim-snap yawD=%.1f pitchD=%.1f", yawDelta, pitchDelta);
                fail(reason);
                buffer = Math.max(0, buffer - 2.0);
            }
        } else {
            buffer = Math.max(0, buffer - 0.5);
        }
    }

    /**
     * Angle in degrees between the look vector and the direction to the point: straight ahead
     * gives 0, directly behind gives 180.
     */
    private double angleTo(double ex, double ey, double ez, double lx, double ly, double lz,
                           double px, double py, double pz) {
        double dx = px - ex;
        double dy = py - ey;
        double dz = pz - ez;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // A point at the eye has no direction, so it counts as perfectly aimed.
        if (dist < 1e-4) return 0;
        double dot = (lx * dx + ly * dy + lz * dz) / dist;
        // Rounding can push the cosine just outside [-1, 1], where acos returns NaN.
        dot = Math.max(-1, Math.min(1, dot));
        return Math.toDegrees(Math.acos(dot));
    }

    /**
     * Maps into [-180, 180): -190 becomes 170 and 180 becomes -180.
     */
    private float wrapDegrees(float deg) {
        deg %= 360f;
        if (deg >= 180f) deg -= 360f;
        if (deg < -180f) deg += 360f;
        return deg;
    }
}
