/*
 * Checks that flag and kick counters survive a rejoin and a server restart, that a learned
 * movement baseline survives a quit and a restart, and that a broken playerdata.json is reported
 * without stopping startup. Settings are applied through config before the first Console starts.
 * Opening a second Console on the same directory then shows only what the first server left on
 * disk.
 */
package com.bratedex;

import static com.bratedex.AlertsTest.config;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {

    @TempDir
    Path dir;

    @Test
    void flagsAndKicksSurviveRejoinAndRestart() throws Exception {
        // Speed set to flag and kickAfterFlags 2, so Bob's second Speed flag kicks him.
        config(dir, "Speed.action", "flag", "Punishments.kickAfterFlags", 2, "Punishments.banAfterKicks", 0);
        try (Console c = new Console(dir)) {
            c.run("join Bob", "wait 1200");
            c.walk("Bob", 0.5, 64, 0.5, 2, 0, 0, 6, true);
            // The counters read flags 2 after both walks, so each 6-move walk at 2 per packet
            // added exactly one flag, and the second brought the kick.
            String out = c.run("wait 1200") + c.walk("Bob", 0.5, 64, 0.5, 2, 0, 0, 6, true);
            assertTrue(out.contains("Bob lost connection: kicked:"), out);
            assertTrue(c.run("talon flags Bob").contains("Bob — flags 2, kicks 1"), c.all());
            // Rejoining keeps the counters unchanged.
            assertTrue(c.run("join Bob", "talon flags Bob").contains("Bob — flags 2, kicks 1"), c.all());
        }
        try (Console c = new Console(dir)) {
            // After the restart Bob has not joined, yet his counters are read back.
            assertTrue(c.run("talon flags Bob").contains("Bob — flags 2, kicks 1"), c.all());
        }
    }

    @Test
    void anomalyBaselineSurvivesQuitAndRestart() throws Exception {
        // 20 samples let the 30-move walk below build a baseline before Bob quits.
        config(dir, "MovementAnomaly.minSamples", 20);
        try (Console c = new Console(dir)) {
            c.run("join Bob", "wait 1200");
            String out = c.walk("Bob", 0.5, 64, 0.5, 0.15, 0, 0, 30, true);
            assertFalse(out.contains("[ALERT]"), out);
            c.run("quit Bob");
        }
        try (Console c = new Console(dir)) {
            c.run("join Bob", "join Carl", "wait 1200");
            // Carl never learned a baseline, so his outlier is not judged.
            String out = c.walk("Carl", 0.5, 64, 0.5, 1.2, 0, 0, 8, true);
            assertFalse(out.contains("MovementAnomaly"), out);
            // The same 1.2 outlier is flagged for Bob, whose 0.15 baseline was read back after the
            // restart.
            out = c.walk("Bob", 0.5, 64, 0.5, 1.2, 0, 0, 8, true);
            assertTrue(out.contains("[ALERT] Bob failed MovementAnomaly"), out);
        }
    }

    @Test
    void malformedPlayerDataIsSurvived() throws Exception {
        Files.createDirectories(dir.resolve("plugins/Talon"));
        Files.writeString(dir.resolve("plugins/Talon/playerdata.json"), "{\"players\": [oops");
        try (Console c = new Console(dir)) {
            assertTrue(c.all().contains("Talon: failed to load playerdata.json"), c.all());
            // "Done!" in the log shows that startup finished despite the bad file; Bob's counters
            // then read as zero.
            assertTrue(c.all().contains("Done!"), c.all());
            assertTrue(c.run("talon flags Bob").contains("Bob — flags 0, kicks 0"), c.all());
        }
    }
}
