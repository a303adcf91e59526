/*
 * Runs the plugin in the test Console harness and checks who receives flag alerts and what the
 * webhook payload contains. The config helper edits detections.json in the temp directory before
 * or between runs. The tests then match the captured output, where each player's messages are
 * prefixed with their name and ">".
 */
package com.bratedex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AlertsTest {

    @TempDir
    Path dir;

    /** Writes plugins/Talon/detections.json (the current one, else the bundled default) with "Section.key", value pairs changed. */
    static void config(Path dir, Object... kv) throws Exception {
        // Starts from the existing file so successive calls add up, otherwise from the default on
        // the test classpath.
        Path f = dir.resolve("plugins/Talon/detections.json");
        String text;
        if (Files.exists(f)) text = Files.readString(f);
        else try (InputStream in = AlertsTest.class.getResourceAsStream("/detections.json")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject root = JsonParser.parseString(text).getAsJsonObject(), d = root.getAsJsonObject("detections");
        for (int i = 0; i < kv.length; i += 2) {
            // Each key is "Section.key"; only the first two dot-separated parts are used, and the
            // section must already exist under detections.
            String[] k = ((String) kv[i]).split("\\.");
            Object v = kv[i + 1];
            JsonObject s = d.getAsJsonObject(k[0]);
            // The value's runtime type picks the JSON type; anything that is not a Number or
            // Boolean must be a String, or the cast fails.
            if (v instanceof Number n) s.addProperty(k[1], n);
            else if (v instanceof Boolean b) s.addProperty(k[1], b);
            else s.addProperty(k[1], (String) v);
        }
        Files.createDirectories(f.getParent());
        Files.writeString(f, root.toString());
    }

    static long count(String out, String part) {
        // Counts matching lines, so repeated alerts count once per line.
        return out.lines().filter(l -> l.contains(part)).count();
    }

    @Test
    void staffSeeAlertsByPermissionAndCooldownThrottlesThem() throws Exception {
        // A 60-second cooldown, far longer than the walks take, so each staff member can get at
        // most one Speed alert here.
        config(dir, "Alerts.cooldownMillis", 60000);
        try (Console c = new Console(dir)) {
            // Four players: an admin with alerts, one with alerts only, one with no permissions,
            // and the one who walks.
            c.run("join Alice talon.admin talon.alerts", "join Carl talon.alerts", "join Dan", "join Bob", "wait 1200");
            // Steps of 0.2 blocks per packet stay under Speed; this walk ends at x = 0.5 + 8 * 0.2
            // = 2.1.
            String out = c.walk("Bob", 0.5, 64, 0.5, 0.2, 0, 0, 8, true);
            assertFalse(out.contains("[ALERT]"), out);

            // Starts at 2.1, where the last walk ended, and steps 2 blocks per packet, which flags
            // Speed.
            out = c.walk("Bob", 2.1, 64, 0.5, 2, 0, 0, 12, true);
            assertTrue(out.contains("[Talon] [ALERT] Bob failed Speed vl="), out);
            // The admin's copy carries the hover details and the teleport click; the alerts-only
            // regex allows no further bracket after the hover, so that copy has no click.
            assertTrue(out.matches("(?s).*\nAlice> \\[Talon] Bob failed Speed \\(vl 1\\.0\\) \\[hover: Player: Bob \\| Check: Speed \\| VL: 1\\.0 \\|"
                    + "[^\n]*Click to teleport to Bob] \\[click: /talon tpto Bob].*"), out);
            assertTrue(out.matches("(?s).*\nCarl> \\[Talon] Bob failed Speed \\(vl 1\\.0\\) \\[hover: Player: Bob [^\\[\n]*]\n.*"), out);
            assertFalse(out.contains("Dan>"), out);
            // The console logs every flag; staff get the first one only within the cooldown.
            assertTrue(count(out, "[ALERT] Bob failed Speed") >= 2, out);
            assertEquals(1, count(out, "Alice>"), out);
            assertEquals(1, count(out, "Carl>"), out);

            // Cooldown 0 turns throttling off; "public" reaches every player, without the click for non-admins.
            config(dir, "Alerts.cooldownMillis", 0, "Alerts.public", true);
            // Reload picks up the edit; the walk starts at 26.1 = 2.1 + 12 * 2, continuing from
            // the previous end.
            out = c.run("talon reload") + c.walk("Bob", 26.1, 64, 0.5, 2, 0, 0, 12, true);
            long flags = count(out, "[ALERT] Bob failed Speed");
            assertTrue(flags >= 2, out);
            // Every console flag reaches each player, including the flagged one, so no cooldown is
            // applied.
            assertEquals(flags, count(out, "Alice> [Talon] Bob failed Speed"), out);
            assertEquals(flags, count(out, "Dan> [Talon] Bob failed Speed"), out);
            assertEquals(flags, count(out, "Bob> [Talon] Bob failed Speed"), out);
            assertFalse(out.matches("(?s).*Dan>[^\n]*\\[click.*"), out);
        }
    }

    @Test
    void discordWebhookPostsAnEmbed() throws Exception {
        CompletableFuture<String> body = new CompletableFuture<>();
        // Port 0 lets the system pick a free port, which getAddress reads back for the webhook
        // URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/hook", ex -> {
            body.complete(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A 204 with length -1 sends no response body.
            ex.sendResponseHeaders(204, -1);
            ex.close();
        });
        http.start();
        config(dir, "Alerts.discordEnabled", true, "Alerts.discordWebhook", "http://127.0.0.1:" + http.getAddress().getPort() + "/hook");
        try (Console c = new Console(dir)) {
            c.run("join Bob", "wait 1200");
            c.walk("Bob", 0.5, 64, 0.5, 2, 0, 0, 6, true);
            // The future completes inside the server handler, so this waits up to 10 seconds for a
            // post that may arrive asynchronously.
            String json = body.get(10, TimeUnit.SECONDS);
            assertTrue(json.contains("\"username\":\"Talon AntiCheat\""), json);
            assertTrue(json.contains("\"title\":\"Flagged: Bob\""), json);
            assertTrue(json.contains("**Check:** Speed"), json);
        } finally {
            // Stopped in finally so the server shuts down even when an assertion fails.
            http.stop(0);
        }
    }
}
