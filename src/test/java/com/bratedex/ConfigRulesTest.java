/*
 * Checks how detections.json is read: text that is not valid JSON is reported and the built-in
 * rules are used, a field of the wrong type or shape falls back to its reader's default, and
 * violation levels fall over time. write must run before a Console is created, because the server
 * reads the file while it starts.
 */
package com.bratedex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigRulesTest {

    @TempDir
    Path dir;

    private void write(String json) throws Exception {
        Files.createDirectories(dir.resolve("plugins/Talon"));
        Files.writeString(dir.resolve("plugins/Talon/detections.json"), json);
    }

    @Test
    void malformedFileFallsBackToBuiltInDefaults() throws Exception {
        write("{ \"detections\": ");
        try (Console c = new Console(dir)) {
            assertTrue(c.all().contains("Failed to load detections.json"), c.all());
            c.run("join Bob", "wait 1200");
            // Defaults: Speed flags after 4 over-speed moves.
            assertTrue(c.walk("Bob", 0.5, 64, 0.5, 2, 0, 0, 6, true).contains("Bob failed Speed"));
        }
    }

    @Test
    void missingSectionsAndWrongTypesTakeTheReadersDefaults() throws Exception {
        // Speed's buffer is a string and InvalidRotation is an array instead of an object; both
        // checks still run, with Speed flagging within four 2-block moves.
        write("{ \"detections\": { \"Speed\": { \"buffer\": \"lots\" }, \"InvalidRotation\": [] } }");
        try (Console c = new Console(dir)) {
            c.run("join Bob", "wait 1200");
            assertTrue(c.run("packet Bob PLAYER_ROTATION 0 120 true").contains("Bob failed InvalidRotation"));
            String out = c.walk("Bob", 0.5, 64, 0.5, 2, 0, 0, 4, true);
            assertTrue(out.contains("Bob failed Speed"), out);
        }
    }

    @Test
    void violationLevelsDecayHalfAPointASecond() throws Exception {
        try (Console c = new Console(dir)) {
            c.run("join Bob", "wait 1200", "packet Bob PLAYER_ROTATION 0 120 true",
                    "packet Bob PLAYER_ROTATION 0 120 true", "packet Bob PLAYER_ROTATION 0 0 true");
            assertTrue(c.run("talon flags Bob").contains("InvalidRotation vl=2.0"));
            String out = c.run("wait 2000", "talon flags Bob");
            // Either 1.0 or 0.9 passes, so the decay need not line up exactly with the 2000 ms
            // wait.
            assertTrue(out.contains("InvalidRotation vl=1.0") || out.contains("InvalidRotation vl=0.9"), out);
            // Two more seconds bring the level to zero, and the report falls back to its all-zero
            // line.
            assertTrue(c.run("wait 2000", "talon flags Bob").contains("all violation levels at 0"));
        }
    }
}
