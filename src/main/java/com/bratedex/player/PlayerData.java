package com.bratedex.player;

import com.bratedex.check.Check;
import com.bratedex.latency.TransactionTracker;
import com.bratedex.violation.ViolationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Per-player state for the checks, one instance per online player. Volatile fields may be written
 * on one thread and read on another; rotation, position, ping and fall-tracking fields are plain
 * and carry no such visibility guarantee.
 */
public class PlayerData {

    private final UUID uuid;
    private final ViolationManager violationManager = new ViolationManager();
    /**
     * Filled by PlayerDataManager before this data is published in its map.
     */
    private final List<Check> checks = new ArrayList<>();

    private float yaw;
    private float pitch;
    private float lastYaw;
    private float lastPitch;

    private double x;
    private double y;
    private double z;
    private double lastX;
    private double lastY;
    private double lastZ;
    private boolean onGround;
    /**
     * False until the first updatePosition call, which seeds both current and last slots.
     */
    private boolean positionInitialized;

    private int transactionPing;
    /**
     * Zero until the first setLastMovePacketMillis call.
     */
    private long lastMovePacketMillis;

    /** Elapsed ms between her two most recent movement packets. Initialised to one tick (50 ms). */
    private volatile long lastMovePacketGap = 50L;

    /** Speed effect amplifier, {@code -1} when absent. */
    private volatile int speedAmplifier = -1;
    /** Jump boost effect amplifier, {@code -1} when absent. */
    private volatile int jumpAmplifier = -1;

    /** True while she is flying. */
    private volatile boolean flying;
    /** True while she is gliding. */
    private volatile boolean gliding;

    /** True while she is riding a vehicle. */
    private volatile boolean inVehicle;
    /** True while she is sprinting. */
    private volatile boolean sprinting;
    /** The server's own view of her on-ground state. */
    private volatile boolean serverOnGround;
    /** Slipperiness of the ground under her feet. */
    private volatile double groundSlipperiness = 0.6;
    /** True while she is in a liquid. */
    private volatile boolean inLiquid;
    /** True while she is submerged. */
    private volatile boolean submerged;
    /** True while she is swimming. */
    private volatile boolean swimming;
    /** True while she is on a climbable block. */
    private volatile boolean onClimbable;

    /** True while she is pressed against a wall. */
    private volatile boolean againstWall;
    /** True while she is using an item. */
    private volatile boolean usingItem;
    /** Time (ms) when she started the current item use. */
    private volatile long useStartMillis;

    /** Levitation effect amplifier, {@code -1} when absent. */
    private volatile int levitationAmplifier = -1;
    /** Time (ms) of her latest fall damage. */
    private volatile long lastFallDamageMillis;

    /** Server-side fall distance tracked for the NoFall check. */
    private double serverFallDistance;
    /** Y last sampled by the fall tracking; {@code NaN} until the first sample. */
    private double lastSampledY = Double.NaN;
    /** Whether the previous sampled move was airborne. */
    private boolean fallWasAirborne;
    /** Fall distance awaiting a NoFall credit (zero when none). */
    private double pendingNoFallFall;
    /** Time (ms) the pending NoFall credit was armed. */
    private long pendingNoFallMillis;

    /** Time (ms) and horizontal strength of her last velocity. */
    private volatile long lastVelocityMillis;
    /**
     * Written only through setLastVelocity, together with its time.
     */
    private volatile double lastVelocityHorizontal;

    /** Velocity verification: the expected horizontal knockback and its direction. */
    private volatile double velocityExpected;
    /**
     * Direction components are written only by armVelocityVerify.
     */
    private volatile double velocityDirX;
    private volatile double velocityDirZ;
    /** Time (ms) the current velocity verification was armed. */
    private volatile long velocityArmMillis;
    /** Best projected progress seen since the verification was armed. */
    private volatile double velocityBestProj;

    /** Time (ms) of her last teleport; starts at creation time. */
    private volatile long lastTeleportMillis;

    private final TransactionTracker transactions = new TransactionTracker();

    /** Velocity sent but not yet confirmed; id {@code -1} when none. */
    private volatile int pendingVelocityId = -1;
    /**
     * Horizontal strength of the pending velocity; reset to 0 with the id by clearPendingVelocity.
     */
    private volatile double pendingVelocityHorizontal;
    /** Direction of the pending velocity. */
    private volatile double pendingVelocityDirX;
    private volatile double pendingVelocityDirZ;

    /** Teleport id she has not yet confirmed; {@code -1} when none. */
    private volatile int pendingTeleportId = -1;
    /** True while a teleport is pending. */
    private volatile boolean teleportPending;

    /** True while checks are bypassed for her. */
    private volatile boolean bypass;
    /** Set once a ban has been issued for her in this session. */
    private final AtomicBoolean banIssued = new AtomicBoolean();

    public PlayerData(UUID uuid) {
        // Starting the teleport clock at creation makes isMovementExempt grant the teleport grace
        // right after she joins.
        this.uuid = uuid;
        this.lastTeleportMillis = System.currentTimeMillis();
    }

    public UUID getUuid() {
        return uuid;
    }

    public Player getPlayer() {
        // Looks her up by uuid on each call; Bukkit returns null once she is offline.
        return Bukkit.getPlayer(uuid);
    }

    public ViolationManager getViolationManager() {
        return violationManager;
    }

    /**
     * Returns the live list, so adding to it registers a check; iteration order is registration
     * order.
     */
    public List<Check> getChecks() {
        return checks;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getLastYaw() {
        return lastYaw;
    }

    public float getLastPitch() {
        return lastPitch;
    }

    /**
     * Unlike position, rotation has no first-update guard: the first call moves yaw and pitch of 0
     * into the last slots, so the first rotation delta is measured from 0.
     */
    public void updateRotation(float newYaw, float newPitch) {
        this.lastYaw = this.yaw;
        this.lastPitch = this.pitch;
        this.yaw = newYaw;
        this.pitch = newPitch;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getLastX() {
        return lastX;
    }

    public double getLastY() {
        return lastY;
    }

    public double getLastZ() {
        return lastZ;
    }

    public boolean isOnGround() {
        return onGround;
    }

    /**
     * Shifts the current position into the last-position slots before storing the new one, so the checks always have a delta. The
     * very first update has no prior position, so the last-position slots are set to the same value instead of 0; otherwise the
     * first move would produce a fake displacement equal to the absolute coordinates.
     */
    public void updatePosition(double nx, double ny, double nz, boolean ground) {
        if (!positionInitialized) {
            lastX = nx;
            x = nx;
            lastY = ny;
            y = ny;
            lastZ = nz;
            z = nz;
            onGround = ground;
            positionInitialized = true;
            return;
        }
        // Copy the current position out before overwriting it, or the delta would always be zero.
        lastX = x;
        lastY = y;
        lastZ = z;
        x = nx;
        y = ny;
        z = nz;
        onGround = ground;
    }

    public int getTransactionPing() {
        return transactionPing;
    }

    public void setTransactionPing(int ping) {
        this.transactionPing = ping;
    }

    public long getLastMovePacketMillis() {
        return lastMovePacketMillis;
    }

    public void setLastMovePacketMillis(long t) {
        this.lastMovePacketMillis = t;
    }

    public long getLastMovePacketGap() {
        return lastMovePacketGap;
    }

    /**
     * Stores the gap as given; no clamping is applied here.
     */
    public void setLastMovePacketGap(long gap) {
        this.lastMovePacketGap = gap;
    }

    public int getSpeedAmplifier() {
        return speedAmplifier;
    }

    public void setSpeedAmplifier(int amp) {
        this.speedAmplifier = amp;
    }

    public int getJumpAmplifier() {
        return jumpAmplifier;
    }

    public void setJumpAmplifier(int amp) {
        this.jumpAmplifier = amp;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public boolean isGliding() {
        return gliding;
    }

    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    public boolean isInVehicle() {
        return inVehicle;
    }

    public void setInVehicle(boolean inVehicle) {
        this.inVehicle = inVehicle;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isServerOnGround() {
        return serverOnGround;
    }
    public void setServerOnGround(boolean v) { this.serverOnGround = v; }

    public double getGroundSlipperiness() {
        return groundSlipperiness;
    }
    public void setGroundSlipperiness(double v) { this.groundSlipperiness = v; }

    public boolean isInLiquid() {
        return inLiquid;
    }
    public void setInLiquid(boolean v) { this.inLiquid = v; }

    public boolean isSubmerged() {
        return submerged;
    }
    public void setSubmerged(boolean v) { this.submerged = v; }

    public boolean isSwimming() {
        return swimming;
    }
    public void setSwimming(boolean v) { this.swimming = v; }

    public boolean isOnClimbable() {
        return onClimbable;
    }
    public void setOnClimbable(boolean v) { this.onClimbable = v; }

    public boolean isAgainstWall() {
        return againstWall;
    }
    public void setAgainstWall(boolean v) { this.againstWall = v; }

    public boolean isUsingItem() {
        return usingItem;
    }
    public void setUsingItem(boolean v) { this.usingItem = v; }

    public long getUseStartMillis() {
        return useStartMillis;
    }
    public void setUseStartMillis(long t) { this.useStartMillis = t; }

    public int getLevitationAmplifier() {
        return levitationAmplifier;
    }
    public void setLevitationAmplifier(int amp) { this.levitationAmplifier = amp; }

    public long getLastFallDamageMillis() {
        return lastFallDamageMillis;
    }
    public void setLastFallDamageMillis(long t) { this.lastFallDamageMillis = t; }

    public double getServerFallDistance() {
        return serverFallDistance;
    }
    public void setServerFallDistance(double d) { this.serverFallDistance = d; }

    public double getLastSampledY() {
        return lastSampledY;
    }
    public void setLastSampledY(double y) { this.lastSampledY = y; }

    public boolean isFallWasAirborne() {
        return fallWasAirborne;
    }
    public void setFallWasAirborne(boolean b) { this.fallWasAirborne = b; }

    public double getPendingNoFallFall() {
        return pendingNoFallFall;
    }
    public void setPendingNoFallFall(double d) { this.pendingNoFallFall = d; }

    public long getPendingNoFallMillis() {
        return pendingNoFallMillis;
    }
    public void setPendingNoFallMillis(long t) { this.pendingNoFallMillis = t; }

    public long getLastVelocityMillis() {
        return lastVelocityMillis;
    }

    public double getLastVelocityHorizontal() {
        return lastVelocityHorizontal;
    }

    public void setLastVelocity(long millis, double horizontal) {
        this.lastVelocityMillis = millis;
        this.lastVelocityHorizontal = horizontal;
    }

    /**
     * Stamps the expected knockback, its direction and the arm time, and resets the best projected progress.
     */
    public void armVelocityVerify(long now, double expected, double dirX, double dirZ) {
        this.velocityExpected = expected;
        this.velocityDirX = dirX;
        this.velocityDirZ = dirZ;
        this.velocityArmMillis = now;
        // Resetting the best projection keeps progress seen under an earlier arm from counting
        // toward this one.
        this.velocityBestProj = 0;
    }

    public double getVelocityExpected() {
        return velocityExpected;
    }

    public double getVelocityDirX() {
        return velocityDirX;
    }

    public double getVelocityDirZ() {
        return velocityDirZ;
    }

    public long getVelocityArmMillis() {
        return velocityArmMillis;
    }

    public double getVelocityBestProj() {
        return velocityBestProj;
    }

    public void setVelocityBestProj(double v) {
        this.velocityBestProj = v;
    }

    /**
     * Clears the expected knockback.
     */
    public void clearVelocityVerify() {
        // Only the expected value is reset; direction, arm time and best projection keep their old
        // values until the next arm.
        this.velocityExpected = 0;
    }

    public long getLastTeleportMillis() {
        return lastTeleportMillis;
    }

    public void setLastTeleportMillis(long t) {
        this.lastTeleportMillis = t;
    }

    public boolean isBypass() {
        return bypass;
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    /** Marks her ban as issued; true only for the first call in this session. */
    public boolean markBanIssued() {
        return banIssued.compareAndSet(false, true);
    }

    /** True while she is flying, gliding, in a vehicle, awaiting a teleport, or within the grace after her last teleport. */
    public boolean isMovementExempt(int teleportExemptMillis) {
        // Example: last teleport at 10000 ms, now 10400 ms, grace 500 ms gives 400 < 500, so she
        // is exempt; a grace of 0 disables this clause.
        return flying || gliding || inVehicle || teleportPending || System.currentTimeMillis() - lastTeleportMillis < teleportExemptMillis;
    }

    public TransactionTracker getTransactions() {
        return transactions;
    }

    public int getPendingVelocityId() {
        return pendingVelocityId;
    }

    public double getPendingVelocityHorizontal() {
        return pendingVelocityHorizontal;
    }

    public double getPendingVelocityDirX() {
        return pendingVelocityDirX;
    }

    public double getPendingVelocityDirZ() {
        return pendingVelocityDirZ;
    }

    public void setPendingVelocity(int id, double horizontal) {
        // Direction is stored separately through setPendingVelocityDir.
        this.pendingVelocityId = id;
        this.pendingVelocityHorizontal = horizontal;
    }

    public void setPendingVelocityDir(double dirX, double dirZ) {
        this.pendingVelocityDirX = dirX;
        this.pendingVelocityDirZ = dirZ;
    }

    public void clearPendingVelocity() {
        // The pending direction is not reset here and keeps its last value.
        this.pendingVelocityId = -1;
        this.pendingVelocityHorizontal = 0;
    }

    public int getPendingTeleportId() {
        return pendingTeleportId;
    }

    public void setPendingTeleport(int id) {
        // Sets only the id; the pending flag is set apart through setTeleportPending.
        this.pendingTeleportId = id;
    }

    public boolean isTeleportPending() {
        return teleportPending;
    }

    public void setTeleportPending(boolean pending) {
        this.teleportPending = pending;
    }

    public void clearPendingTeleport() {
        // Only the id is reset; teleportPending stays as it is, and isMovementExempt reads that
        // flag, so it must be cleared separately with setTeleportPending(false).
        this.pendingTeleportId = -1;
    }
}
