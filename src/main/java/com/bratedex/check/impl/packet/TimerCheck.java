package com.bratedex.check.impl.packet;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.CheckType;
import com.bratedex.config.DetectionConfig;
import com.bratedex.libs.pe.api.event.PacketReceiveEvent;
import com.bratedex.libs.pe.api.protocol.packettype.PacketType;
import com.bratedex.libs.pe.api.protocol.packettype.PacketTypeCommon;
import com.bratedex.player.PlayerData;

/**
 * Detects "timer" speed cheats: speeding the player up by sending movement packets faster
 * than real time.
 *
 * <p>A legitimate client sends one player-movement packet per tick, so packets should be
 * roughly 50 ms apart. A timer cheat compresses that interval.
 *
 * <h2>Detection</h2>
 * We use a virtual clock: each counted packet adds 50 ms to a balance, and every measured
 * wall-clock gap is subtracted. A normal client breaks even. A timer cheat builds up credit
 * because it spends less than 50 ms of real time per packet; once the credit
 * exceeds {@code flagMillis} we flag. The balance is clamped in both directions so it can
 * neither grow nor sink without bound.
 *
 * <h2>Filters</h2>
 * A movement exemption resets the balance. Low TPS halves the balance and skips evaluation
 * because the gaps are inflated and would wash out the signal.
 */
public class TimerCheck extends Check {

    private static final String SECTION = "Timer";

    /**
     * Positive means the client is ahead of real time (credit) and negative means behind; it
     * always stays within ±clampMillis after an evaluated packet.
     */
    private double balance;
    private long   lastCounted; // arrival time of the last packet that passed the throttle

    public TimerCheck(PlayerData data) {
        super(data, SECTION, CheckType.PACKET);
    }

    @Override
    public void onPacket(PacketReceiveEvent event) {
        if (!isMovement(event.getPacketType())) return;

        AntiCheatPlugin plugin = AntiCheatPlugin.getInstance();
        DetectionConfig cfg    = plugin.getDetectionConfig();

        long now = System.currentTimeMillis();

        // Throttle: packets arriving less than minTickMillis after the last counted one are
        // ignored. Skipped packets leave lastCounted alone, so `now - lastCounted` (below)
        // still spans the full window back to the previous counted packet.
        long minTick = cfg.getInt(SECTION, "minTickMillis", 20);
        if (lastCounted != 0L && now - lastCounted < minTick) return;

        // Gap since the last counted packet. The very first packet has no predecessor so we
        // assume the expected 50 ms — that contributes nothing to the virtual clock.
        long elapsed = lastCounted == 0L ? 50L : now - lastCounted;
        // Updated before the exemption and low-TPS returns, so the next gap is measured from this
        // packet even when this one is not evaluated.
        lastCounted = now;

        // Fail-safe: ignore packets while the player is movement-exempt (e.g. right after a
        // teleport) so that legitimate repositioning doesn't trip the check.
        if (data.isMovementExempt(cfg.speed().teleportExemptMillis())) {
            balance = 0;
            return;
        }

        // Gaps are inflated during a TPS drop; decay the balance rather than carry stale
        // imbalance into recovery. No fail() here — server lag isn't the player's fault.
        if (plugin.getServerTps() < cfg.getDouble(SECTION, "minTps", 19.0)) {
            // Repeated halving drives the balance toward zero: 400 becomes 200, then 100.
            balance *= 0.5;
            return;
        }

        // One real client tick = 50 ms. The clamp bounds both credit and debt symmetrically
        // so a single large gap or a long burst can't push the balance arbitrarily far.
        double clamp   = cfg.getInt(SECTION, "clampMillis", 1000);
        double flag    = cfg.getInt(SECTION, "flagMillis", 300);

        // Example: packets 30 ms apart each add 20 ms, so 16 in a row reach 320 ms and pass the
        // default flag of 300; a 70 ms gap takes 20 ms back.
        balance += 50.0 - elapsed;
        if (balance >  clamp) balance =  clamp;
        if (balance < -clamp) balance = -clamp;

        // Logs once the balance passes half the flag threshold, e.g. above 150 ms with the default
        // 300.
        if (cfg.getBoolean(SECTION, "debug", false) && balance > flag * 0.5) {
            plugin.getLogger().info(String.format(
                    "[Timer] balance=%.0fms gap=%dms flagAt=%.0f",
                    balance, elapsed, flag));
        }

        if (balance > flag) {
            fail(String.format("timer ahead %.0fms (gap=%dms)", balance, elapsed));
            balance = 0; // reset so one burst can't fire repeatedly
        }
    }

    private boolean isMovement(PacketTypeCommon type) {
        return type == PacketType.Play.Client.PLAYER_FLYING
                || type == PacketType.Play.Client.PLAYER_POSITION
                || type == PacketType.Play.Client.PLAYER_POSITION_AND_ROTATION
                || type == PacketType.Play.Client.PLAYER_ROTATION;
    }
}
