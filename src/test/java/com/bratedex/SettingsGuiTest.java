/*
 * Drives the Talon settings GUI as an admin through a Console rooted in a fresh temporary folder.
 * After each step it checks what the inventory shows, what plugins/Talon/detections.json holds,
 * and whether a check obeys the change at once. The first test walks the categories, the chat
 * prompt for text values and an on/off toggle; the second pushes numbers past their limits.
 */
package com.bratedex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsGuiTest {

    @TempDir
    Path dir;

    /**
     * Reads the file anew on each call, so it always shows what the last click saved.
     */
    private String file() throws Exception {
        return Files.readString(dir.resolve("plugins/Talon/detections.json"));
    }

    @Test
    void settingsAreChangedSavedAndInForce() throws Exception {
        try (Console c = new Console(dir)) {
            assertTrue(c.run("talon settings").contains("Only players can open the settings GUI."));
            c.run("join Alice talon.admin talon.alerts", "join Bob", "as Alice talon settings");
            String home = c.run("inv Alice");
            assertTrue(home.contains("Combat") && home.contains("Movement") && home.contains("Packet") && home.contains("System"), home);

            // Movement, then Speed's settings: the buffer item is slot 1 and the action slot 8.
            c.run("click Alice 1", "click Alice 0 RIGHT");
            assertTrue(c.run("inv Alice").contains("Buffer (flags to act) | Value: 4"));
            // A plain click adds one, so 4 becomes 5, and the file follows at once.
            String raised = c.run("click Alice 1", "inv Alice");
            assertTrue(raised.contains("Buffer (flags to act) | Value: 5"), raised);
            // (?s) lets .* cross line breaks, so the buffer may sit anywhere after the Speed key.
            assertTrue(file().matches("(?s).*\"Speed\": \\{.*\"buffer\": 5,.*"), file());
            c.run("click Alice 8");
            assertTrue(file().matches("(?s).*\"Speed\": \\{\\s*\"enabled\": true,\\s*\"action\": \"setback\".*"));

            // Back to the categories, System: Latency has no settings, Punishments' kick message is slot 4.
            c.run("click Alice 17", "click Alice 17", "click Alice 3");
            // A right click on a check with no settings must leave the System view open.
            String system = c.run("click Alice 1 RIGHT", "inv Alice");
            assertTrue(system.contains("sees: Talon » System"), system);
            c.run("click Alice 2 RIGHT");
            assertTrue(c.run("click Alice 4").contains("Alice> [Talon] Type the new value for Kick message in chat, or cancel."));
            String saved = c.run("chat Alice <red>Bye</red>", "wait 120", "inv Alice");
            // The typed line goes to the prompt, so it must not appear as Alice's chat.
            assertFalse(saved.contains("<Alice>"), saved);
            assertTrue(saved.contains("Kick message | Value: <red>Bye</red>"), saved);
            assertTrue(file().contains("\"kickMessage\": \"<red>Bye</red>\""));
            // Typing cancel closes the ban kick message prompt without a change, so its default
            // stays saved.
            c.run("click Alice 5", "chat Alice cancel", "wait 120");
            assertTrue(file().contains("\"banKickMessage\": \"<red>[Talon]</red> <gray>You have been banned.</gray>\""));

            // Packet category: a left click on InvalidRotation turns it off, and it stops flagging at once.
            c.run("click Alice 17", "click Alice 8", "click Alice 2", "wait 1200");
            // A pitch of 120 is past the 90-degree limit, so Bob is flagged while the check is on.
            assertTrue(c.run("packet Bob PLAYER_ROTATION 0 120 true").contains("Bob failed InvalidRotation"));
            assertTrue(c.run("click Alice 0", "inv Alice").contains("Invalid Rotation | Flags impossible rotation values (pitch out of range). | Enabled: no"));
            assertFalse(c.run("packet Bob PLAYER_ROTATION 0 120 true").contains("failed"));
        }
    }

    @Test
    void numericsStayWithinTheirBounds() throws Exception {
        try (Console c = new Console(dir)) {
            // Combat, Reach: max reach 3.0 within 2..6 (step 0.05, shift 0.5), buffer 3 within 1..50.
            c.run("join Alice talon.admin", "as Alice talon settings", "click Alice 0", "click Alice 0 RIGHT");
            // A right click lowers a value by one step, so reach goes from 3.0 to 2.95; with shift
            // the buffer drops by its larger step and stops at its floor of 1.
            c.run("click Alice 0 RIGHT", "click Alice 3 SHIFT_RIGHT");
            assertTrue(file().contains("\"maxReach\": 2.95") && file().contains("\"buffer\": 1"), file());
            // At the floor a shift-right does nothing; two shift-lefts then give 1 + 5 + 5 = 11.
            c.run("click Alice 3 SHIFT_RIGHT", "click Alice 3 SHIFT_LEFT", "click Alice 3 SHIFT_LEFT");
            assertTrue(file().contains("\"buffer\": 11"), file());
            // 2.95 rises by 0.5 to 5.95 in six clicks; the seventh would give 6.45, so it is
            // clamped to 6, and the remaining clicks change nothing.
            for (int i = 0; i < 10; i++) c.run("click Alice 0 SHIFT_LEFT");
            String view = c.run("inv Alice");
            assertTrue(view.contains("Max reach (blocks) | Value: 6"), view);
            assertTrue(file().contains("\"maxReach\": 6.0"), file());
        }
    }
}
