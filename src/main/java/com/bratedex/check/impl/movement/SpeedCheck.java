package com.bratedex.check.impl.movement;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.SpeedSettings;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.bratedex.player.PlayerData;

import java.util.Arrays;

/**
 * Flags horizontal movement that exceeds the predicted maximum.
 *
 * <p>Uses a simplified movement model that accounts for sprinting, jumping,
 * Speed/Jump potion effects, slipperiness (ice), and recent velocity. Exempt
 * movement (as reported by the player data) is skipped.</p>
 */
public class SpeedCheck extends Check {

    private static final double DEFAULT_FRICTION = 0.6;

    private double lastSpeed;
    /** Ground state used for the previous sample (also drives friction). */
    private boolean lastOnGround = true;
    /** The client's ground flag from the previous sample (for the sprint-jump detection). */
    private boolean lastClientOnGround = true;
    private double lastSlipperiness = DEFAULT_FRICTION;
    private double buffer;

    // Sustained-speed window (catches sub-threshold-but-steady overspeed).
    // Allocation-free: a fixed ring buffer of values.
    private static final int SPEED_WINDOW = 15;
    private final double[] speedWindow = new double[SPEED_WINDOW];
    private int windowIdx;
    private int windowCount;
    private double windowSum;

    public SpeedCheck(PlayerData data) {
        super(data, "Speed", CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean movement = type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION;
        if (!movement) {
            return;
        }

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        SpeedSettings s = plugin.getDetectionConfig().speed();

        long now = System.currentTimeMillis();
        double deltaX = data.getX() - data.getLastX();
        double deltaZ = data.getZ() - data.getLastZ();
        double speed = Math.sqrt(deltaX * deltaX + deltaZ * deltaZ);
        boolean onGround = data.isOnGround();

        if (data.isMovementExempt(s.teleportExemptMillis())) {
            // Exempt samples still carry the raw speed and the client's ground flag forward.
            // lastClientOnGround is not updated here.
            carry(speed, onGround, data.getGroundSlipperiness());
            return;
        }

        boolean sprinting = data.isSprinting();
        int speedAmp = data.getSpeedAmplifier();

        // When Ground sampling is enabled, use the server-side ground state and
        // slipperiness; otherwise fall back to the client's flag and default friction.
        boolean groundSampling = plugin.getDetectionConfig().getBoolean("Ground", "enabled", true);
        boolean ground = groundSampling ? data.isServerOnGround() : onGround;
        double slipperiness = groundSampling ? data.getGroundSlipperiness() : DEFAULT_FRICTION;

        // Friction applied to the previous momentum: scaled by the previous
        // sample's slipperiness when it was on the ground.
        double frictionPrev = lastOnGround
                ? lastSlipperiness * s.frictionBase()
                : s.frictionBase();

        // Per-tick acceleration. On the ground it is scaled by the cube of
        // DEFAULT_FRICTION / slipperiness.
        double baseSpeed = s.baseSpeed() * (sprinting ? s.sprintMultiplier() : 1.0);
        // Only a non-negative amplifier scales the speed. Amplifier 1 at 0.2 per level gives a
        // ×1.4 multiplier.
        if (speedAmp >= 0) {
            baseSpeed *= (1.0 + s.speedEffectPerLevel() * (speedAmp + 1));
        }
        double accel;
        if (ground) {
            // Slipperiness 0.98 gives a factor of about 0.612 and a cube of about 0.23, so ground
            // acceleration shrinks sharply on slippery blocks.
            double factor = DEFAULT_FRICTION / slipperiness;
            accel = baseSpeed * factor * factor * factor;
        } else {
            accel = s.airSpeed() * (sprinting ? s.sprintMultiplier() : 1.0);
        }

        // Sprint-jump boost: the client's flag was still ground on the previous
        // sample and is now air, hence lastClientOnGround.
        double predicted = lastSpeed * frictionPrev + accel;
        if (sprinting && lastClientOnGround && !onGround) {
            predicted += s.sprintJumpBoost();
        }
        if (data.getJumpAmplifier() >= 0) {
            predicted *= s.jumpBoostMultiplier();
        }

        // Recent velocity adds a linearly decaying bonus.
        long sinceVel = now - data.getLastVelocityMillis();
        // A zero timestamp means no velocity has been recorded. A negative gap is ignored.
        // Example: 250 ms into a 1000 ms window keeps 0.75 of the horizontal velocity.
        if (data.getLastVelocityMillis() > 0 && sinceVel >= 0 && sinceVel < s.velocityWindowMillis()) {
            double remaining = 1.0 - ((double) sinceVel / s.velocityWindowMillis());
            predicted += data.getLastVelocityHorizontal() * remaining;
        }

        double allowed = predicted + s.tolerance();

        if (slipperiness > DEFAULT_FRICTION) {
            // Extra allowance on slippery blocks, proportional to the slipperiness.
            allowed += (slipperiness - DEFAULT_FRICTION) * plugin.getDetectionConfig().getDouble("Speed", "iceAllowance", 1.5);
        } else {
            // On regular ground apply a hard ceiling, bypassed while recent
            // velocity covers the speed.
            boolean velocityCoversIt =
                    data.getLastVelocityMillis() > 0
                 && sinceVel >= 0
                 && sinceVel < s.velocityWindowMillis();
            if (!velocityCoversIt) {
                // The ceiling can only lower allowed, never raise it.
                allowed = Math.min(allowed, plugin.getDetectionConfig().getDouble("Speed", "maxGroundSpeed", 0.7));
            }
        }

        // Only trust the horizontal delta when the player sent a movement packet
        // recently enough AND the server is healthy.
        boolean reliable =
                plugin.getServerTps() >= s.minTps()
             && data.getLastMovePacketGap() <= s.maxPacketGapMillis();

        if (reliable && plugin.getDetectionConfig().getBoolean("Speed", "debug", false) && speed > allowed * 0.85) {
            plugin.getLogger().info(String.format(
                    "[Speed] speed=%.4f predicted=%.4f allowed=%.4f f=%.3f a=%.4f gap=%dms sGround=%b cGround=%b sprint=%b",
                    speed, predicted, allowed, frictionPrev, accel, data.getLastMovePacketGap(),
                    ground, onGround, sprinting));
        }

        // An unreliable sample counts as not exceeded, so it decays the buffer.
        boolean exceeded = reliable && speed > allowed;

        if (exceeded) {
            buffer += 1.0;
            if (buffer >= s.buffer()) {
                fail(String.format("speed=%.3f allowed=%.3f ground=%b sprint=%b spAmp=%d",
                        speed, allowed, onGround, sprinting, speedAmp));
                // Drops by 2 after a flag, never below zero.
                buffer = Math.max(0, buffer - 2);
            }
        } else {
            buffer = Math.max(0, buffer - 1);
        }

        // Sustained-speed window: flag a steady overspeed even when each single
        // tick stays under `allowed`. Only meaningful on a healthy delta sample.
        if (reliable && speed > 0.05) {
            // Subtracting the slot being overwritten (0.0 until the window first fills) keeps
            // windowSum equal to the sum of the stored entries.
            windowSum -= speedWindow[windowIdx];
            speedWindow[windowIdx] = speed;
            windowSum += speed;
            windowIdx = (windowIdx + 1) % SPEED_WINDOW;
            if (windowCount < SPEED_WINDOW) {
                windowCount++;
            }
            // Averages only with a full window. With the default 0.45 threshold, windowSum must
            // exceed 6.75 over 15 samples.
            if (windowCount >= SPEED_WINDOW) {
                double avg = windowSum / windowCount;
                double avgMax = plugin.getDetectionConfig().getDouble("Speed", "avgThreshold", 0.45);
                if (plugin.getDetectionConfig().getBoolean("Speed", "debug", false) && avg > avgMax * 0.85) {
                    plugin.getLogger().info(String.format("[Speed] sustained avg=%.4f max=%.2f", avg, avgMax));
                }
                if (avg > avgMax) {
                    fail(String.format("sustained speed avg=%.3f over %d ticks (max %.2f)", avg, windowCount, avgMax));
                    // Clears the window after a flag, so another sustained flag needs 15 fresh
                    // samples.
                    Arrays.fill(speedWindow, 0.0);
                    windowSum = 0;
                    windowCount = 0;
                    windowIdx = 0;
                }
            }
        }

        // Carry forward the clamped speed so one bloated delta doesn't prime
        // lastSpeed with a huge value for the following samples.
        double carryMargin = plugin.getDetectionConfig().getDouble("Speed", "carryMargin", 0.12);
        // Example: speed 2.0 with allowed 0.5 and the default margin carries 0.62 instead of 2.0.
        double carriedSpeed = Math.min(speed, allowed + carryMargin);
        // Stores the sampled ground state and slipperiness, which are server-side when ground
        // sampling is on. The client flag is kept separately below.
        carry(carriedSpeed, ground, slipperiness);
        // Remember the client's flag too, for the next sample's sprint-jump test.
        lastClientOnGround = onGround;
    }

    /**
     * Records the momentum, ground state and slipperiness that the next sample's friction
     * prediction starts from.
     */
    private void carry(double speed, boolean onGround, double slipperiness) {
        lastSpeed = speed;
        lastOnGround = onGround;
        lastSlipperiness = slipperiness;
    }
}
