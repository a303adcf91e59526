/*
 * Checks the plugin's whole life in a temporary folder. Creating a Console starts it: it logs its
 * banner, writes default detections and adds logging handlers. Closing it logs the disable line,
 * saves player data and takes those handlers off again.
 */
package com.bratedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {

    @TempDir
    Path dir;

    @Test
    void startCreatesConfigAndStopSavesPlayerData() throws Exception {
        // Counted before start, so the later checks compare against whatever handlers the JVM
        // already had.
        int handlers = Logger.getLogger("").getHandlers().length;
        Console c = new Console(dir);
        Path talon = dir.resolve("plugins/Talon");
        assertTrue(c.all().contains("AntiCheat v1.0.0"), c.all());
        assertTrue(Files.readString(talon.resolve("detections.json")).contains("\"iceAllowance\": 1.5"));
        // The evidence buffer hooks the console while the plugin runs.
        assertEquals(handlers + 2, Logger.getLogger("").getHandlers().length);
        c.close();
        // endsWith requires the disable line to be the last thing logged.
        assertTrue(c.all().endsWith("[Talon] Talon AntiCheat disabled."), c.all());
        assertTrue(Files.readString(talon.resolve("playerdata.json")).contains("\"players\""));
        // On failure, the message lists the handlers still attached.
        assertEquals(handlers, Logger.getLogger("").getHandlers().length, Arrays.toString(Logger.getLogger("").getHandlers()));
    }
}
