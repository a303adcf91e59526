/*
 * Flags a player who keeps not falling while airborne by counting consecutive packets whose Y drop
 * is smaller than an epsilon. Any exempting state, recent velocity or unreliable TPS or packet gap
 * calls reset(), which clears the streak, decays the buffer and forgets the last Y. dy is measured
 * against lastSeenY kept here, between consecutive accepted packets of any of the four flying
 * types. Once the streak exceeds an ascent budget, which jump boost raises, each further packet
 * adds to a buffer that triggers fail().
 */
package com.bratedex.check.impl.movement;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.DetectionConfig;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.bratedex.player.PlayerData;

/**
 * Detects sustained hovering / non-falling while airborne after going mid-air.
 * Uses the tracked Y only, and only calls fail() when network gap and TPS are healthy.
 */
public class FlyCheck extends Check {

    private static final String SECTION = "Fly";

    /**
     * Consecutive accepted packets with dy above -fallEpsilon; a real drop or reset() sets it back
     * to 0.
     */
    private int nonFallingTicks;
    private double buffer;
    private double lastSeenY;
    /**
     * While false, the next accepted packet only records its Y and returns without scoring.
     */
    private boolean hasLastY;

    public FlyCheck(PlayerData data) {
        super(data, SECTION, CheckType.MOVEMENT);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        PacketTypeCommon type = event.getPacketType();
        boolean flyingPacket = type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION
                || type == PacketType.Play.Client.PLAYER_ROTATION
                || type == PacketType.Play.Client.PLAYER_FLYING;
        if (!flyingPacket) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg = plugin.getDetectionConfig();
        int teleportExempt = cfg.speed().teleportExemptMillis();
        boolean debug = cfg.getBoolean(SECTION, "debug", false);

        if (data.isMovementExempt(teleportExempt)
                || data.isFlying()
                || data.isGliding()
                || data.isInVehicle()
                || data.isInLiquid()
                || data.isOnClimbable()
                || data.getLevitationAmplifier() >= 0
                || data.isServerOnGround()) {
            if (debug) {
                plugin.getLogger().info(String.format("[Fly] EXEMPT exempt=%b fly=%b glide=%b veh=%b liq=%b clb=%b lev=%d sGround=%b",
                        data.isMovementExempt(teleportExempt),
                        data.isFlying(),
                        data.isGliding(),
                        data.isInVehicle(),
                        data.isInLiquid(),
                        data.isOnClimbable(),
                        data.getLevitationAmplifier(),
                        data.isServerOnGround()));
            }
            reset();
            return;
        }

        // The sinceVelocity >= 0 test keeps a timestamp later than now from exempting.
        long sinceVelocity = System.currentTimeMillis() - data.getLastVelocityMillis();
        int velocityExempt = cfg.getInt(SECTION, "velocityExemptMillis", 1500);
        if (data.getLastVelocityMillis() > 0 && sinceVelocity >= 0 && sinceVelocity < velocityExempt) {
            reset();
            return;
        }

        double minTps = cfg.getDouble(SECTION, "minTps", 18.0);
        int maxPacketGap = cfg.getInt(SECTION, "maxPacketGapMillis", 80);
        boolean reliable = plugin.getServerTps() >= minTps
                && data.getLastMovePacketGap() <= maxPacketGap;
        if (!reliable) {
            if (debug) {
                plugin.getLogger().info(String.format("[Fly] UNRELIABLE tps=%.1f gap=%d", plugin.getServerTps(), data.getLastMovePacketGap()));
            }
            reset();
            return;
        }

        if (!hasLastY) {
            lastSeenY = data.getY();
            hasLastY = true;
            return;
        }
        // lastSeenY moves forward right away, so the next dy is relative to this packet and not to
        // the start of the streak.
        double dy = data.getY() - lastSeenY;
        lastSeenY = data.getY();

        if (debug) {
            plugin.getLogger().info(String.format("[Fly] AIR dy=%.4f nonFalling=%d buffer=%.1f",
                    dy, nonFallingTicks, buffer));
        }

        double fallEpsilon = cfg.getDouble(SECTION, "fallEpsilon", 0.05);
        int ascentBudget = cfg.getInt(SECTION, "ascentBudget", 7);
        if (data.getJumpAmplifier() >= 0) {
            // Example: default budget 7 with jump amplifier 1 gives 7 + 5 * 2 = 17 packets.
            ascentBudget += 5 * (data.getJumpAmplifier() + 1);
        }

        // With fallEpsilon 0.05, a dy of -0.03 still counts as non-falling, while -0.08 clears the
        // streak.
        if (dy > -fallEpsilon) {
            nonFallingTicks++;
        } else {
            nonFallingTicks = 0;
        }

        // Example with budget 7 and buffer 3 from zero: the 8th, 9th and 10th non-falling packets
        // take the buffer to 1, 2 and 3, and the 10th fails.
        if (nonFallingTicks > ascentBudget) {
            buffer++;
            int buffNeeded = cfg.getInt(SECTION, "buffer", 3);
            if (buffer >= buffNeeded) {
                fail(String.format("hover nonFalling=%d dy=%.4f budget=%d", nonFallingTicks, dy, ascentBudget));
                buffer = Math.max(0, buffer - 2);
            }
        } else {
            // Under budget the buffer decays by only half a point, slower than the full point
            // removed by reset().
            buffer = Math.max(0, buffer - 0.5);
        }
    }

    /**
     * Clearing hasLastY makes the next accepted packet a fresh baseline, so Y changes made during
     * an exempt or unreliable stretch are never scored.
     */
    private void reset() {
        nonFallingTicks = 0;
        buffer = Math.max(0, buffer - 1);
        hasLastY = false;
    }
}
