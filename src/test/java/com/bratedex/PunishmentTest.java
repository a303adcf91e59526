/*
 * Tests what follows a flag under each action and punishment setting: setback teleports, kick and
 * ban thresholds, notices to other players, evidence reports and the ban screen. evidence lists
 * the files under plugins/Talon/evidence and returns an empty list when the directory was never
 * created, so an empty result covers both a missing and an empty directory. Settings go through
 * config either before a Console starts or, mid-test, followed by talon reload.
 */
package com.bratedex;

import static com.bratedex.AlertsTest.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PunishmentTest {

    @TempDir
    Path dir;

    /**
     * Ban reason for a Speed ban; the report header and the join refusal both quote it.
     */
    static final String REASON = "Cheating detected by Talon AntiCheat (Speed).";

    List<Path> evidence() throws Exception {
        Path ev = dir.resolve("plugins/Talon/evidence");
        if (!Files.isDirectory(ev)) return List.of();
        try (Stream<Path> s = Files.list(ev)) {
            return s.toList();
        }
    }

    @Test
    void setbackActionTeleportsBackAndAlertActionDoesNot() throws Exception {
        try (Console c = new Console(dir)) {
            c.run("join Bob", "wait 1200");
            String out = c.walk("Bob", 0.5, 64, 0.5, 2, 0, 0, 8, true);
            assertTrue(out.contains("[ALERT] Bob failed Speed"), out);
            // Under the default action the alert appears but Bob is not moved.
            assertFalse(out.contains("teleported"), out);

            config(dir, "Speed.action", "setback");
            // 16.5 is where the first walk ended (0.5 + 8 × 2); the new action applies only after
            // the reload.
            out = c.run("talon reload") + c.walk("Bob", 16.5, 64, 0.5, 2, 0, 0, 8, true);
            // The teleport line must follow an alert line directly and go to a half-block x at y
            // 64, z 0.5, so each setback comes right after its flag.
            assertTrue(out.matches("(?s).*\\[ALERT] Bob failed Speed[^\n]*\nBob is teleported to \\d+\\.5 64\\.0 0\\.5(\n.*)?"), out);
        }
    }

    @Test
    void kickThenBanLadderWithEvidenceAndBanScreen() throws Exception {
        config(dir, "Speed.action", "flag", "Punishments.kickAfterFlags", 1, "Punishments.banAfterKicks", 2,
                "Punishments.banScreenMessage", "<red>Banned: <reason></red>");
        try (Console c = new Console(dir)) {
            c.run("join Alice", "join Bob", "wait 1200");
            // An honest 8-move walk to 2.1 comes first, and it must not kick.
            String out = c.walk("Bob", 0.5, 64, 0.5, 0.2, 0, 0, 8, true);
            assertFalse(out.contains("Bob lost connection"), out);

            out = c.walk("Bob", 2.1, 64, 0.5, 2, 0, 0, 6, true);
            // kickAfterFlags 1 kicks on the first Speed flag, and Alice, who is online, is told
            // about it.
            assertTrue(out.contains("Bob lost connection: kicked: [Talon] Kicked for suspicious activity (Speed)."), out);
            assertTrue(out.contains("Alice> Bob was kicked by Talon AntiCheat."), out);
            assertFalse(out.contains("Banned"), out);
            // A kick writes no evidence file.
            assertEquals(List.of(), evidence());

            // After rejoining, the next flag brings the second kick-level punishment, which
            // becomes a ban instead of a kick, and one report is written.
            out = c.run("join Bob", "wait 1200") + c.walk("Bob", 0.5, 64, 0.5, 2, 0, 0, 6, true);
            assertTrue(out.contains("Banned Bob: " + REASON), out);
            assertTrue(out.contains("Alice> Bob was banned by Talon AntiCheat."), out);
            assertFalse(out.contains("Alice> Bob was kicked"), out);
            List<Path> reports = evidence();
            assertEquals(1, reports.size(), reports.toString());
            String report = Files.readString(reports.get(0));
            // The report opens with a three-line header and includes the alert line that led to
            // the ban.
            assertTrue(report.startsWith("Player: Bob\nCheck: Speed\nReason: " + REASON + "\n"), report);
            assertTrue(report.contains("[Talon] [ALERT] Bob failed Speed vl="), report);

            out = c.run("join Bob");
            // The ban screen fills <reason> with the ban reason, and the <red> tags do not appear
            // in the text.
            assertTrue(out.contains("Disconnecting Bob: Banned: " + REASON), out);
            assertFalse(out.contains("Bob joined"), out);
        }
    }

    @Test
    void banAfterFlagsBansAtOnceAndDisabledEvidenceWritesNothing() throws Exception {
        // banAfterFlags 1 bans on the first flag, and evidence writing is turned off.
        config(dir, "Speed.action", "flag", "InvalidRotation.action", "flag", "Punishments.banAfterFlags", 1,
                "Evidence.enabled", false);
        String reason = "Cheating detected by Talon AntiCheat (InvalidRotation).";
        try (Console c = new Console(dir)) {
            c.run("join Bob", "wait 1200");
            // The fifth move is both too fast and looks past vertical: two flags, one ban.
            String out = c.walk("Bob", 0.5, 64, 0.5, 2, 0, 0, 4, true)
                    + c.run("packet Bob PLAYER_POSITION_AND_ROTATION 10.5 64 0.5 0 120 true");
            assertTrue(out.contains("Banned Bob: " + reason), out);
            // Only one ban line, although both checks flagged on that packet, and its reason names
            // InvalidRotation rather than Speed.
            assertEquals(1, AlertsTest.count(out, "Banned "), out);
            assertFalse(out.contains("Kicked for suspicious"), out);
            assertEquals(List.of(), evidence());
            // Without a ban screen message the server's own refusal stays.
            out = c.run("join Bob");
            // With no banScreenMessage set, the refusal text differs from the one in the previous
            // test.
            assertTrue(out.contains("Disconnecting Bob: You are banned from this server. Reason: " + reason), out);
        }
    }
}
