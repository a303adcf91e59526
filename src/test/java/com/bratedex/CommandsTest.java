/*
 * Exercises the /talon command through the Console driver: help and permission refusal, tab
 * completion, the flags and flagsreset reports, reload of an edited detections.json, and tpto.
 * Each test starts its own server in a fresh temporary directory and joins players with console
 * lines. It then checks the text that each run call returns, so every expectation depends on the
 * exact wording of the plugin's messages.
 */
package com.bratedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    @TempDir
    Path dir;

    @Test
    void helpRefusalAndTabCompletion() throws Exception {
        try (Console c = new Console(dir)) {
            // Alice is joined with talon.admin and Bob without it; Bob's refusal and his empty
            // completions below follow from that difference alone.
            c.run("join Alice talon.admin", "join Bob");
            // A bare /talon, /talon help and an unknown subcommand must all answer Alice with the
            // same help listing.
            for (String line : new String[] {"as Alice talon", "as Alice talon help", "as Alice talon nonsense"}) {
                String out = c.run(line);
                assertTrue(out.contains("Alice> /talon flags <player> — Inspect a player's flags, kicks & violation levels"), out);
            }
            // Without an "as" prefix the line runs from the console, which also gets the help,
            // including the reload entry.
            assertTrue(c.run("talon help").contains("/talon reload — Reload detections.json from disk"));
            String refused = c.run("as Bob talon help");
            assertTrue(refused.contains("Bob> [Talon] You don't have permission to use that."), refused);
            // Bob must get only the refusal, with no help line addressed to him.
            assertFalse(refused.contains("Bob> /talon"), refused);

            // Subcommands are filtered by prefix and kept in listing order, so "fl" leaves flags
            // and flagsreset.
            assertTrue(c.run("tab Alice talon fl").endsWith("Completions: flags, flagsreset"));
            assertTrue(c.run("tab Alice talon ").endsWith("Completions: help, flags, flagsreset, settings, reload"));
            // The console sender may complete too; after flagsreset the choices are the online
            // player names.
            assertTrue(c.run("tab console talon flagsreset ").endsWith("Completions: Alice, Bob"));
            // reload takes no argument, so nothing is offered, and Bob gets an empty list even at
            // the subcommand level.
            assertTrue(c.run("tab Alice talon reload ").endsWith("Completions: "));
            assertTrue(c.run("tab Bob talon ").endsWith("Completions: "));
        }
    }

    @Test
    void flagsShowsCountersAndLiveLevelsAndFlagsResetClearsThem() throws Exception {
        try (Console c = new Console(dir)) {
            // Carol never joined, so both counters read zero and there are no live levels to show.
            String offline = c.run("talon flags Carol");
            assertTrue(offline.contains("[Talon] Carol — flags 0, kicks 0"), offline);
            assertTrue(offline.contains("(offline — no live violation levels)"), offline);

            c.run("join Bob", "wait 1200");
            assertTrue(c.run("talon flags Bob").contains("(online — all violation levels at 0)"));
            // Pitch 120 is past vertical, so InvalidRotation adds exactly 1.0 to Bob's level.
            c.run("packet Bob PLAYER_ROTATION 0 120 true");
            String live = c.run("talon flags Bob");
            assertTrue(live.contains("  InvalidRotation vl=1.0"), live);

            // After the reset, the next report matches the one taken before the bad packet.
            assertTrue(c.run("talon flagsreset Bob").contains("[Talon] Cleared all violation state for Bob."));
            assertTrue(c.run("talon flags Bob").contains("(online — all violation levels at 0)"));
        }
    }

    @Test
    void reloadPicksUpTheEditedFile() throws Exception {
        try (Console c = new Console(dir)) {
            c.run("join Bob", "wait 1200");
            assertTrue(c.run("packet Bob PLAYER_ROTATION 0 120 true").contains("Bob failed InvalidRotation"));
            // The file has already been written by the time the Console constructor returns; the
            // replace below changes it only if the default text has exactly this key spacing.
            Path file = dir.resolve("plugins/Talon/detections.json");
            Files.writeString(file, Files.readString(file).replace(
                    "\"InvalidRotation\": { \"enabled\": true", "\"InvalidRotation\": { \"enabled\": false"));
            assertTrue(c.run("talon reload").contains("[Talon] AntiCheat reloaded."));
            // No alert at all from the same packet shows that the edited file, not the earlier
            // rules, is now in effect.
            assertFalse(c.run("packet Bob PLAYER_ROTATION 0 120 true").contains("failed"));
        }
    }

    @Test
    void tptoMovesAPlayerToAnother() throws Exception {
        try (Console c = new Console(dir)) {
            c.run("join Alice talon.admin", "join Bob", "teleport Bob 10 64 20");
            // The console has no position, so tpto from it is refused.
            assertTrue(c.run("talon tpto Bob").contains("Only players can teleport."));
            String out = c.run("as Alice talon tpto Bob");
            assertTrue(out.contains("Alice is teleported to 10.0 64.0 20.0"), out);
            assertTrue(out.contains("Alice> [Talon] Teleported to Bob."), out);
            assertTrue(c.run("as Alice talon tpto Carol").contains("Alice> [Talon] Carol is no longer online."));
            // Counts matches over the whole log: a split with limit -1 keeps trailing empty
            // pieces, so pieces minus one equals matches, and exactly one means neither refusal
            // moved Alice.
            assertEquals(1, c.all().split("Alice is teleported", -1).length - 1);
        }
    }
}
