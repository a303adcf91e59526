/*
 * Drives the movement and packet checks with position, rotation and bare flying packets, and
 * matches their exact alert text, including vl and the detail fields. bob builds the world after
 * the join and before the grace wait, so blocks are in place before any move is judged. Walks that
 * follow one another start where the last one ended, so each start coordinate must equal the
 * previous end. flying sends bare packets at a chosen gap to test the packet rate.
 */
package com.bratedex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Movement and packet checks: each lets honest play through (asserted first) and flags its cheat. */
class MovementChecksTest {

    /**
     * Prefix of every alert for Bob; tests append a check name and, where they match it, the start
     * of its detail.
     */
    private static final String ALERT = "[ALERT] Bob failed ";

    @TempDir
    Path dir;

    /** Starts the server, joins Bob, runs the setup lines, then waits out his join grace. */
    private Console bob(String... setup) throws InterruptedException {
        Console c = new Console(dir);
        c.run("join Bob");
        c.run(setup);
        c.run("wait 1200");
        return c;
    }

    @Test
    void speedFlagsGroundCoveredFasterThanWalking() throws Exception {
        try (Console c = bob()) {
            // 10 moves of 0.2 end at x 2.5, where the 2-block moves begin; that distance appears
            // as speed=2.000 in the alert.
            String walk = c.walk("Bob", 0.5, 64, 0.5, 0.2, 0, 0, 10, true);
            assertFalse(walk.contains(ALERT + "Speed"), walk);
            String cheat = c.walk("Bob", 2.5, 64, 0.5, 2, 0, 0, 8, true);
            // vl=1.0 marks the first Speed alert Bob receives in this test.
            assertTrue(cheat.contains(ALERT + "Speed vl=1.0 (speed=2.000 allowed="), cheat);
        }
    }

    @Test
    void speedFlagsSustainedOverspeedThatNoSingleTickExceeds() throws Exception {
        // On ice the per-tick allowance is near 0.9, so only the 15-sample average (max 0.45) can catch 0.55.
        try (Console c = bob("fill -2 63 -2 30 63 2 ICE", "sprint Bob true")) {
            // 16 sprinting moves of 0.3 end at 5.3; 16 moves of 0.55 then end at 5.3 + 8.8 = 14.1,
            // where the blue-ice ramp begins.
            String sprint = c.walk("Bob", 0.5, 64, 0.5, 0.3, 0, 0, 16, true);
            assertFalse(sprint.contains(ALERT + "Speed"), sprint);
            String cheat = c.walk("Bob", 5.3, 64, 0.5, 0.55, 0, 0, 16, true);
            assertTrue(cheat.contains(ALERT + "Speed vl=1.0 (sustained speed avg="), cheat);
            // Only the averaged form may fire here; the per-move detail must be absent.
            assertFalse(cheat.contains("(speed="), cheat);
            // Speeding up on blue ice: each tick within its slipperiness 0.989, past ordinary ice's 0.98.
            c.run("fill -2 63 -2 80 63 2 BLUE_ICE", "packet Bob PLAYER_POSITION 14.1 64 0.5 true", "wait 50");
            List<String> ramp = new ArrayList<>();
            double v = 0, x = 14.1;
            for (int i = 0; i < 8; i++) {
                // The step grows each packet: 0.666, then 0.8959 × 0.666 + 0.666 ≈ 1.263, then ≈
                // 1.797, reaching about 3.74 by the eighth and never passing 0.666 / (1 − 0.8959)
                // ≈ 6.40.
                v = 0.8959 * v + 0.666;
                x += v;
                ramp.add("packet Bob PLAYER_POSITION " + x + " 64 0.5 true");
                ramp.add("wait 50");
            }
            String blue = c.run(ramp.toArray(new String[0]));
            assertFalse(blue.contains(ALERT + "Speed"), blue);
        }
    }

    @Test
    void movementAnomalyFlagsAnOutlierAgainstTheLearnedWalk() throws Exception {
        try (Console c = new Console(dir)) {
            Path file = c.dir.resolve("plugins/Talon/detections.json");
            // Lowers minSamples from 150 to 20 so that a 30-move walk can build a baseline; the
            // match depends on the default file's exact spacing.
            Files.writeString(file, Files.readString(file).replace("\"minSamples\": 150", "\"minSamples\": 20"));
            c.run("talon reload", "join Bob", "wait 1200");
            // 29 learned samples; the last 9 are already scored against the baseline.
            String walk = c.walk("Bob", 0.5, 64, 0.5, 0.2, 0, 0, 30, true);
            assertFalse(walk.contains(ALERT + "MovementAnomaly"), walk);
            // Above learnMaxSpeed, so the outliers never widen the baseline.
            String cheat = c.walk("Bob", 6.5, 64, 0.5, 1.2, 0, 0, 9, true);
            assertTrue(cheat.contains(ALERT + "MovementAnomaly vl=1.0 (bucket=0 speed=1.200 mean=0.200"), cheat);
        }
    }

    @Test
    void groundSpoofFlagsOnGroundClaimedInTheAir() throws Exception {
        try (Console c = bob()) {
            String walk = c.walk("Bob", 0.5, 64, 0.5, 0.2, 0, 0, 8, true);
            assertFalse(walk.contains(ALERT + "GroundSpoof"), walk);
            // Starts at 2.1 (0.5 + 8 × 0.2) and claims ground six blocks above the y 64 it walked
            // on.
            String cheat = c.walk("Bob", 2.1, 70, 0.5, 0.2, 0, 0, 10, true);
            assertTrue(cheat.contains(ALERT + "GroundSpoof"), cheat);
            // Within half a block above the floor is still air.
            String low = c.walk("Bob", 4.1, 64.4, 0.5, 0.1, 0, 0, 10, true);
            assertTrue(low.contains(ALERT + "GroundSpoof"), low);
        }
    }

    @Test
    void jesusFlagsLevelMovementOnWaterButNotSwimming() throws Exception {
        // Water fills y 60 to 63 under the path, so y 64 is the surface.
        try (Console c = bob("fill -2 60 -2 20 63 2 WATER")) {
            // Sinking 0.1 per move is swimming; the level walk at the surface is flagged with
            // h=0.200, the per-move horizontal distance.
            String swim = c.walk("Bob", 0.5, 64, 0.5, 0.2, -0.1, 0, 8, false);
            assertFalse(swim.contains(ALERT + "Jesus"), swim);
            String cheat = c.walk("Bob", 2.1, 64, 0.5, 0.2, 0, 0, 8, false);
            assertTrue(cheat.contains(ALERT + "Jesus vl=1.0 (onLiquid dy=0.0000 h=0.200)"), cheat);
        }
    }

    @Test
    void flyFlagsHoveringButNotFalling() throws Exception {
        try (Console c = bob()) {
            // 12 drops of 0.4 from 75 end at 70.2, where 20 moves at a constant height begin.
            String fall = c.walk("Bob", 0.5, 75, 0.5, 0, -0.4, 0, 12, false);
            assertFalse(fall.contains(ALERT + "Fly"), fall);
            String cheat = c.walk("Bob", 0.5, 70.2, 0.5, 0, 0, 0, 20, false);
            assertTrue(cheat.contains(ALERT + "Fly vl=1.0 (hover nonFalling="), cheat);
        }
    }

    @Test
    void stepFlagsAFullBlockRiseButNotAStair() throws Exception {
        // A stair at x 2, a block at x 4, and blocks at x 5 to 6 two high, so the top is at 65
        // over x 4 and at 66 over x 5 and 6.
        try (Console c = bob("fill 2 64 0 2 64 0 STONE_STAIRS", "fill 4 64 0 6 64 0 STONE", "fill 5 65 0 6 65 0 STONE")) {
            // Over the stair: 4 moves to 1.7 at y 64, 3 at y 64.5 to 2.6, then 3 back at y 64
            // ending at 3.5.
            String stair = c.walk("Bob", 0.5, 64, 0.5, 0.3, 0, 0, 4, true)
                    + c.walk("Bob", 1.7, 64.5, 0.5, 0.3, 0, 0, 3, true)
                    + c.walk("Bob", 2.6, 64, 0.5, 0.3, 0, 0, 3, true);
            assertFalse(stair.contains(ALERT + "Step"), stair);
            // Two full-block rises, onto the block and then onto the one above it.
            String cheat = c.walk("Bob", 3.5, 65, 0.5, 0.3, 0, 0, 4, true) + c.walk("Bob", 4.7, 66, 0.5, 0.3, 0, 0, 2, true);
            // Each rise is a full 1.000, above maxStep 0.70, while the stair's half-block rise
            // stays under it.
            assertTrue(cheat.contains(ALERT + "Step vl=1.0 (stepped dy=1.000 maxStep=0.70)"), cheat);
        }
    }

    @Test
    void timerFlagsMovementPacketsSentFasterThanTicks() throws Exception {
        try (Console c = bob()) {
            // 20 packets 50 ms apart keep pace with the ticks; 40 packets 30 ms apart arrive about
            // 1.67 times as often and are flagged as ahead.
            String ticks = flying(c, 50, 20);
            assertFalse(ticks.contains(ALERT + "Timer"), ticks);
            String cheat = flying(c, 30, 40);
            assertTrue(cheat.contains(ALERT + "Timer vl=1.0 (timer ahead"), cheat);
        }
    }

    @Test
    void invalidRotationFlagsPitchBeyondVerticalAndNonFiniteAngles() throws Exception {
        try (Console c = bob()) {
            String look = c.run("packet Bob PLAYER_ROTATION 90 45 true");
            assertFalse(look.contains(ALERT + "InvalidRotation"), look);
            String cheat = c.run("packet Bob PLAYER_ROTATION 90 120 true", "packet Bob PLAYER_ROTATION NaN 0 true");
            assertTrue(cheat.contains(ALERT + "InvalidRotation vl=1.0 (pitch=120.0 yaw=90.0)"), cheat);
            // A NaN yaw is flagged even though its pitch of 0 is legal.
            assertTrue(cheat.contains("(pitch=0.0 yaw=NaN)"), cheat);
            // Packets without a rotation do not judge the stored one again.
            String after = c.run("packet Bob PLAYER_FLYING true", "wait 50");
            assertFalse(after.contains(ALERT + "InvalidRotation"), after);
        }
    }

    /**
     * Each bare flying packet is followed by a wait, so gapMillis sets the rate; all output comes
     * back as one string.
     */
    private static String flying(Console c, int gapMillis, int count) throws InterruptedException {
        List<String> input = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            input.add("packet Bob PLAYER_FLYING true");
            input.add("wait " + gapMillis);
        }
        return c.run(input.toArray(new String[0]));
    }
}
