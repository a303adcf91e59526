/*
 * Tests the item, block and climbing checks, each first with honest play that must raise no alert
 * and then with the cheat that must. Blocks are placed with fill lines, movement is sent as
 * position packets 50 ms apart through walk, and hand, consume, shoot, place, damage and glide
 * lines stand in for player actions. flagged turns the presence of one check's alert line into a
 * pass or fail against what each step expects.
 */
package com.bratedex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InteractionChecksTest {

    @TempDir
    Path dir;

    /** Starts the server with Bob joined and past the join exemption. */
    private Console bob() throws InterruptedException {
        Console c = new Console(dir);
        c.run("join Bob", "wait 1200");
        return c;
    }

    private static String pos(double x, double y, double z, boolean ground) {
        return "packet Bob PLAYER_POSITION " + x + " " + y + " " + z + " " + ground;
    }

    private static void flagged(String out, String check, boolean expected) {
        // The trailing space after the check name keeps one check from matching another whose name
        // begins with it.
        assertTrue(out.contains("[ALERT] Bob failed " + check + " ") == expected, out);
    }

    @Test
    void fastClimbFlagsClimbingOverTheCap() throws Exception {
        try (Console c = bob()) {
            // A ladder column from y 64 to 80 at block 0,0, with Bob standing on its foot before
            // climbing.
            c.run("fill 0 64 0 0 80 0 LADDER", pos(0.5, 64, 0.5, true), "wait 50");
            // 12 steps of 0.12 climb 1.44 blocks, ending at 65.44, where the second walk climbs
            // 0.4 per packet.
            flagged(c.walk("Bob", 0.5, 64, 0.5, 0, 0.12, 0, 12, false), "FastClimb", false);
            flagged(c.walk("Bob", 0.5, 65.44, 0.5, 0, 0.4, 0, 6, false), "FastClimb", true);
        }
    }

    /** A wall at x = -1 with a ladder on it at z = 0; Bob stands flush against the wall at x = 0.3. */
    @Test
    void spiderFlagsClimbingAWallButNotALadderOrAJump() throws Exception {
        try (Console c = bob()) {
            // Stone along z 0 to 1 at x -1, with a ladder only at z 0; Bob starts beside the
            // ladder.
            c.run("fill -1 64 0 -1 80 1 STONE", "fill 0 64 0 0 80 0 LADDER", pos(0.3, 64, 0.5, true), "wait 50");
            // Up the ladder 24 × 0.12 = 2.88 to y 66.88, then 8 drops of 0.36 back down to 64.0.
            StringBuilder honest = new StringBuilder(c.walk("Bob", 0.3, 64, 0.5, 0, 0.12, 0, 24, false));
            honest.append(c.walk("Bob", 0.3, 66.88, 0.5, 0, -0.36, 0, 8, false));
            // A jump arc next to the bare wall at z 1.5, on the ground only at y 64, so rising
            // beside a wall is not counted as climbing.
            for (double y : new double[] {64, 64.42, 64.75, 65.0, 65.17, 65.25, 65.17, 65.0, 64.75, 64.42, 64}) {
                honest.append(c.run(pos(0.3, y, 1.5, y == 64), "wait 50"));
            }
            flagged(honest.toString(), "Spider", false);
            // Rising 0.4 per packet beside the bare wall, away from the ladder, is what Spider
            // must catch.
            flagged(c.walk("Bob", 0.3, 64, 1.5, 0, 0.4, 0, 8, false), "Spider", true);
        }
    }

    /** Bob falls from y=70 to 64, seen by the server; a landing without fall damage is flagged. */
    @Test
    void noFallFlagsALandingWithoutFallDamage() throws Exception {
        try (Console c = bob()) {
            // Bob is first placed in the air at y 70; after the wait, 11 drops of 0.5 bring him to
            // 64.5 before the ground packet at 64.
            String[] fall = {pos(0.5, 70, 0.5, false), "wait 100"};
            c.run(fall);
            c.walk("Bob", 0.5, 70, 0.5, 0, -0.5, 0, 11, false);
            // The damage line comes 40 ms after the landing, and the 400 ms wait lets any NoFall
            // verdict show up in this output.
            String honest = c.run(pos(0.5, 64, 0.5, true), "wait 40", "damage Bob FALL 3", "wait 400");
            assertTrue(honest.contains("Bob took 3 FALL damage"), honest);
            flagged(honest, "NoFall", false);
            // Descent while gliding is not fall distance: a glide down to 66, then a drop of 2.
            c.run(pos(0.5, 80, 0.5, false), "wait 100", "glide Bob true");
            // 28 drops of 0.5 take Bob from 80 to exactly 66; after gliding stops, 3 more reach
            // 64.5.
            c.walk("Bob", 0.5, 80, 0.5, 0, -0.5, 0, 28, false);
            c.run("glide Bob false");
            c.walk("Bob", 0.5, 66, 0.5, 0, -0.5, 0, 3, false);
            flagged(c.run(pos(0.5, 64, 0.5, true), "wait 400"), "NoFall", false);
            c.run(fall);
            c.walk("Bob", 0.5, 70, 0.5, 0, -0.5, 0, 11, false);
            // The same six-block fall as the honest case, but no damage line follows the landing.
            String cheat = c.run(pos(0.5, 64, 0.5, true), "wait 400");
            flagged(cheat, "NoFall", true);
        }
    }

    /** Honest: fast with the hand down, then slow while using; the cheat: fast while using. */
    @Test
    void noSlowFlagsFastGroundMovementWhileUsingAnItem() throws Exception {
        try (Console c = bob()) {
            c.run(pos(0.5, 64, 0.5, true), "wait 50");
            // 8 ground moves of 0.3 end at x 2.9, where the slow walk starts; the hand goes up
            // only after the fast walk.
            String honest = c.walk("Bob", 0.5, 64, 0.5, 0.3, 0, 0, 8, true) + c.run("hand Bob up", "wait 100");
            flagged(honest + c.walk("Bob", 2.9, 64, 0.5, 0.1, 0, 0, 8, true), "NoSlow", false);
            // Starts where the slow walk ended (2.9 + 8 × 0.1 = 3.7) and moves 0.3 per packet with
            // the hand still up.
            flagged(c.walk("Bob", 3.7, 64, 0.5, 0.3, 0, 0, 10, true), "NoSlow", true);
        }
    }

    /** Bob stands on a bridge block at y=65 (air at 64) and places blocks below his feet. */
    @Test
    void scaffoldFlagsPlacingBelowWhileMovingOverAir() throws Exception {
        try (Console c = bob()) {
            // The same position is sent twice, 50 ms apart, so Bob is standing still on the single
            // block before he places anything.
            c.run("fill 0 65 0 0 65 0 STONE", pos(0.5, 66, 0.5, true), "wait 50", pos(0.5, 66, 0.5, true));
            StringBuilder still = new StringBuilder();
            // Without moving, Bob places along z at y 65 and must not be flagged.
            for (int i = 1; i <= 6; i++) still.append(c.run("place Bob 0 65 " + i + " STONE", "wait 50"));
            flagged(still.toString(), "Scaffold", false);
            StringBuilder bridge = new StringBuilder();
            for (int i = 1; i <= 6; i++) {
                // At i = 1 Bob moves to x 1.0 and places block x 1 at y 65 under him, so each
                // placement follows a move over a spot that had no block yet.
                bridge.append(c.run(pos(0.5 + 0.5 * i, 66, 0.5, true), "place Bob " + i + " 65 0 STONE", "wait 50"));
            }
            flagged(bridge.toString(), "Scaffold", true);
        }
    }

    @Test
    void fastUseFlagsEatingFasterThanTheMinimum() throws Exception {
        try (Console c = bob()) {
            // Consuming 1600 ms after raising the hand passes; the second meal, only 300 ms after
            // raising it, is flagged.
            flagged(c.run("hand Bob up", "wait 1600", "consume Bob BREAD", "wait 100"), "FastUse", false);
            flagged(c.run("hand Bob up", "wait 300", "consume Bob BREAD"), "FastUse", true);
        }
    }

    @Test
    void fastBowFlagsAFullForceShotDrawnTooFast() throws Exception {
        try (Console c = bob()) {
            // A full-force shot after an 800 ms draw and a half-force shot after 200 ms both pass;
            // only full force after 200 ms is flagged.
            flagged(c.run("hand Bob up", "wait 800", "shoot Bob 1.0", "wait 100",
                    "hand Bob up", "wait 200", "shoot Bob 0.5", "wait 100"), "FastBow", false);
            flagged(c.run("hand Bob up", "wait 200", "shoot Bob 1.0"), "FastBow", true);
        }
    }

    @Test
    void autoBlockFlagsAttacksWithTheHandRaised() throws Exception {
        try (Console c = bob()) {
            // (?s) lets .* span lines, so the whole output collapses to the digits of the spawned
            // entity id.
            String id = c.run("spawn 2 64 0.5").replaceAll("(?s).*Spawned entity (\\d+).*", "$1");
            String attack = "packet Bob ATTACK " + id;
            // Four attacks 50 ms apart with the hand down pass; the same attacks after raising the
            // hand are flagged.
            flagged(c.run(attack, "wait 50", attack, "wait 50", attack, "wait 50", attack), "AutoBlock", false);
            flagged(c.run("hand Bob up", "wait 100", attack, "wait 50", attack, "wait 50", attack), "AutoBlock", true);
        }
    }
}
