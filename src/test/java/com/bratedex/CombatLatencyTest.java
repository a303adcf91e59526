/*
 * Drives the combat and latency checks with scripted packets in the test Console and asserts on
 * the alert lines they produce. Helpers spawn targets and read their ids back, send batches of
 * attack packets, and patch the text of detections.json in place. Each test sets up positions,
 * shows that the clean case does not flag, and then shows that the cheating case does.
 */
package com.bratedex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reach, KillAura, AntiKnockback, the transaction ping and teleport Pong, and talon.bypass. */
class CombatLatencyTest {

    @TempDir
    Path dir;

    /** Spawns a living entity and returns the id the console printed. */
    private static int spawn(Console c, double x, double y, double z) throws Exception {
        // The id is parsed from the console reply; the wait gives the spawn time to finish before
        // any attack.
        Matcher m = Pattern.compile("Spawned entity (\\d+) at").matcher(c.run("spawn " + x + " " + y + " " + z, "wait 100"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    private static String attack(Console c, String who, int id, int times) throws Exception {
        String[] lines = new String[times];
        // All attacks go in one run call, one ATTACK packet line each.
        for (int i = 0; i < times; i++) lines[i] = "packet " + who + " ATTACK " + id;
        return c.run(lines);
    }

    /** Replaces text in a detections.json, failing if it is not there. */
    private static void edit(Path file, String from, String to) throws Exception {
        String json = Files.readString(file);
        // Checking that the text is present makes the test fail loudly if the file's formatting
        // changes and the replace would otherwise do nothing.
        assertTrue(json.contains(from), json);
        Files.writeString(file, json.replace(from, to));
    }

    @Test
    void reachFlagsOverReachAfterItsBufferWithTheMeasuredPing() throws Exception {
        try (Console c = new Console(dir)) {
            c.run("join Alice talon.alerts", "join Bob", "wait 1200",
                    "packet Bob PLAYER_POSITION_AND_ROTATION 0.5 64 0.5 0 0 true");
            int near = spawn(c, 0.5, 64, 3);   // 2.2 blocks from Bob's eyes
            int far = spawn(c, 0.5, 64, 6);    // 5.2 blocks
            // Hits at 2.2 blocks stay below the allowed 3.4 and flag nothing.
            assertFalse(attack(c, "Bob", near, 4).contains("failed"), c.all());
            String out = attack(c, "Bob", far, 2);
            // The first two far hits fill the buffer without an alert; the third produces vl 1.0.
            assertFalse(out.contains("failed Reach"), out);
            out = attack(c, "Bob", far, 1);
            assertTrue(out.contains("[ALERT] Bob failed Reach vl=1.0 (reach=5.200 allowed=3.400 ping="), out);
            assertTrue(out.contains("Alice> [Talon] Bob failed Reach"), out);
            // The rewind uses the transaction ping: the client answers each Ping on the next tick.
            Matcher m = Pattern.compile("ping=(\\d+)ms").matcher(out);
            assertTrue(m.find(), out);
            int ping = Integer.parseInt(m.group(1));
            // A loose range, since the ping comes from the harness's real scheduling and not a
            // fixed value.
            assertTrue(ping >= 30 && ping <= 200, out);
        }
    }

    @Test
    void killAuraFlagsHitsOnATargetBehindNotInFront() throws Exception {
        try (Console c = new Console(dir)) {
            // Bob faces -z (yaw 180); the second rotation packet keeps the turn itself from counting as a snap.
            c.run("join Bob", "wait 1200", "packet Bob PLAYER_POSITION_AND_ROTATION 0.5 64 0.5 180 0 true",
                    "packet Bob PLAYER_ROTATION 180 0 true");
            // Facing -z, the entity at z = -1.5 is 2 blocks ahead and the one at z = 2.5 is 2
            // blocks behind.
            int front = spawn(c, 0.5, 64, -1.5);
            int behind = spawn(c, 0.5, 64, 2.5);
            // Hits in front stay clean; three hits behind are enough for the first KillAura alert.
            assertFalse(attack(c, "Bob", front, 4).contains("failed"), c.all());
            String out = attack(c, "Bob", behind, 3);
            assertTrue(out.contains("[ALERT] Bob failed KillAura vl=1.0 (hit-without-facing angle="), out);
        }
    }

    @Test
    void antiKnockbackFlagsKnockbackNotTaken() throws Exception {
        try (Console c = new Console(dir)) {
            c.run("join Bob", "wait 1200", "packet Bob PLAYER_POSITION 0.5 64 0.5 true", "wait 50");
            // Each velocity call gives 0.5 horizontal knockback on x; the walk after it shows
            // whether the client moved with it.
            c.run("velocity Bob 0.5 0.4 0");
            String out = c.walk("Bob", 0.5, 64, 0.5, 0.5, 0, 0, 8, true); // takes it: +0.5 x a tick
            c.run("velocity Bob 0.5 0.4 0");
            // Starts at 4.5 = 0.5 + 8 * 0.5, where the first walk ended, and stays there.
            out += c.walk("Bob", 4.5, 64, 0.5, 0, 0, 0, 8, true);         // stands still: buffer 1 of 2
            assertFalse(out.contains("failed AntiKnockback"), out);
            c.run("velocity Bob 0.5 0.4 0");
            out = c.walk("Bob", 4.5, 64, 0.5, 0, 0, 0, 8, true);
            // The second ignored knockback fills the buffer and flags, with 0 of the expected
            // 0.500 taken.
            assertTrue(out.contains("[ALERT] Bob failed AntiKnockback vl=1.0 (took 0% of knockback (best=0.000 expected=0.500))"), out);
        }
    }

    @Test
    void teleportExemptsUntilItsPongAndGraceAndLatencyOffSendsNoPing() throws Exception {
        try (Console c = new Console(dir)) {
            c.run("join Bob", "wait 1200", "packet Bob PLAYER_POSITION 0.5 64 0.5 true", "wait 50",
                    "teleport Bob 10 64 10");
            // Steps of 2 blocks right after the teleport would otherwise flag Speed; the pending
            // teleport and its grace exempt them.
            String out = c.walk("Bob", 10, 64, 10, 2, 0, 0, 10, true);
            assertFalse(out.contains("failed"), out);
            c.run("wait 1200");
            // After the wait the same step size flags, so the exemption has ended; the walk starts
            // at 30 = 10 + 10 * 2.
            out = c.walk("Bob", 30, 64, 10, 2, 0, 0, 10, true);
            assertTrue(out.contains("[ALERT] Bob failed Speed"), out);
            // Without Latency no Ping goes out, so a player who joins then shows no ping.
            edit(c.dir.resolve("plugins/Talon/detections.json"), "\"Latency\": { \"enabled\": true }", "\"Latency\": {\"enabled\": false}");
            // Reload applies the edit, and this player joins after it, so no Ping is ever sent to
            // them.
            c.run("talon reload", "join Carol", "wait 1200", "packet Carol PLAYER_POSITION_AND_ROTATION 0.5 64 0.5 0 0 true");
            out = attack(c, "Carol", spawn(c, 0.5, 64, 6), 3);
            // With no Pong, the transaction ping stays 0 and the Reach alert reports ping=0ms.
            assertTrue(out.contains("[ALERT] Carol failed Reach vl=1.0 (reach=5.200 allowed=3.400 ping=0ms)"), out);
        }
    }

    @Test
    void bypassPlayerIsNeverFlagged() throws Exception {
        try (Console c = new Console(dir)) {
            c.run("join Bob talon.bypass", "join Carol", "wait 1200",
                    "packet Bob PLAYER_POSITION 0.5 64 0.5 true", "packet Carol PLAYER_POSITION 0.5 64 0.5 true", "wait 50");
            // Same 2-block steps for both players: the bypass player produces no flag, while the
            // other player's walk does.
            String out = c.walk("Bob", 0.5, 64, 0.5, 2, 0, 0, 10, true);
            assertFalse(out.contains("failed"), out);
            out = c.walk("Carol", 0.5, 64, 0.5, 2, 0, 0, 10, true);
            assertTrue(out.contains("[ALERT] Carol failed Speed"), out);
        }
    }
}
