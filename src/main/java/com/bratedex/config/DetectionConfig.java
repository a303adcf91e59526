package com.bratedex.config;

import com.bratedex.AntiCheatPlugin;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Loads {@code detections.json} from the plugin's data folder. The file looks like:
 * <pre>{@code
 * { "detections": { "Speed": { "enabled": true, ... } } }
 * }</pre>
 *
 * <p>Per-detection tunables live here. If the file is missing it is created from the bundled
 * default; every accessor falls back to a built-in default, so checks always behave even
 * with a missing or partial file.
 */
public class DetectionConfig {

    private final AntiCheatPlugin plugin;
    private final File file;

    /** The "detections" section, swapped atomically on change; read from any thread. */
    private volatile JsonObject detections = new JsonObject();

    /** Cached typed settings for hot-path checks; rebuilt whenever the detections tree changes. */
    private volatile SpeedSettings   speed;
    private volatile AnomalySettings anomaly;

    public DetectionConfig(AntiCheatPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "detections.json");
        // load() always ends by rebuilding the typed settings, so speed() and anomaly() are
        // non-null once construction returns.
        load();
    }

    public void load() {
        try {
            if (!file.exists()) {
                plugin.getDataFolder().mkdirs();
                // With replace set to false, the bundled default is copied only when the file is
                // absent.
                plugin.saveResource("detections.json", false);
            }
            try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                // Malformed JSON, or a root that is not an object (an array, or an empty file),
                // throws and is handled by the catch below.
                JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
                // A missing or non-object "detections" entry gives an empty tree, so every
                // accessor returns its default.
                if (root.has("detections") && root.get("detections").isJsonObject()) {
                    detections = root.getAsJsonObject("detections");
                } else {
                    detections = new JsonObject();
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load detections.json (" + e.getMessage()
                    + "); falling back to built-in defaults.");
            detections = new JsonObject();
        }
        // Runs on every path, including failure, so the typed settings always match the current
        // tree.
        rebuildTypedSettings();
    }

    /** Rebuilds the typed settings records from the configured detection sections. */
    private void rebuildTypedSettings() {
        // Each field falls back on its own, so a partial Speed section mixes file values and
        // defaults.
        speed = new SpeedSettings(
                getDouble("Speed", "baseSpeed", 0.1),
                getDouble("Speed", "sprintMultiplier", 1.3),
                getDouble("Speed", "airSpeed", 0.02),
                getDouble("Speed", "frictionBase", 0.91),
                getDouble("Speed", "speedEffectPerLevel", 0.2),
                getDouble("Speed", "sprintJumpBoost", 0.2),
                getDouble("Speed", "jumpBoostMultiplier", 1.1),
                getDouble("Speed", "tolerance", 0.06),
                getInt("Speed", "buffer", 4),
                getInt("Speed", "teleportExemptMillis", 1000),
                getDouble("Speed", "minTps", 18.0),
                getInt("Speed", "maxPacketGapMillis", 80),
                getInt("Speed", "velocityWindowMillis", 1200));

        anomaly = new AnomalySettings(
                getInt("MovementAnomaly", "minSamples", 150),
                getDouble("MovementAnomaly", "zThreshold", 4.0),
                getDouble("MovementAnomaly", "learnMaxSpeed", 1.0),
                getDouble("MovementAnomaly", "moveEpsilon", 0.05),
                getInt("MovementAnomaly", "buffer", 6),
                getDouble("MovementAnomaly", "minTps", 18.0),
                getInt("MovementAnomaly", "maxPacketGapMillis", 80));
    }

    // -------- Typed accessors used on the hot path --------

    public SpeedSettings   speed()   { return speed; }
    public AnomalySettings anomaly() { return anomaly; }

    // -------- Raw accessors --------

    private JsonObject section(String detection) {
        // Reads the volatile field once so the has/get pair below sees one tree even if putAndSave
        // swaps it in between.
        JsonObject d = detections;
        if (d.has(detection) && d.get(detection).isJsonObject()) {
            return d.getAsJsonObject(detection);
        }
        // Null for a missing or non-object section; the getters treat that as absent and return
        // def.
        return null;
    }

    /** A detection is enabled unless explicitly set to {@code false} (default true). */
    public boolean isEnabled(String detection) {
        return getBoolean(detection, "enabled", true);
    }

    /** Reads {@code detection.key} as a boolean, or {@code def} if absent/invalid. */
    public boolean getBoolean(String detection, String key, boolean def) {
        JsonObject s = section(detection);
        if (s == null || !s.has(key)) return def;
        // A value of the wrong JSON type, such as an object or array, throws and yields def.
        try { return s.get(key).getAsBoolean(); } catch (Exception e) { return def; }
    }

    /** Reads {@code detection.key} as a string, or {@code def} if absent/invalid. */
    public String getString(String detection, String key, String def) {
        JsonObject s = section(detection);
        if (s == null || !s.has(key)) return def;
        try { return s.get(key).getAsString(); } catch (Exception e) { return def; }
    }

    /** Reads {@code detection.key} as a double, or {@code def} if absent/invalid. */
    public double getDouble(String detection, String key, double def) {
        JsonObject s = section(detection);
        if (s == null || !s.has(key)) return def;
        try { return s.get(key).getAsDouble(); } catch (Exception e) { return def; }
    }

    /** Reads {@code detection.key} as an int, or {@code def} if absent/invalid. */
    public int getInt(String detection, String key, int def) {
        JsonObject s = section(detection);
        if (s == null || !s.has(key)) return def;
        // A numeric string such as "5" parses, and a fractional number is truncated, e.g. 5.7
        // gives 5.
        try { return s.get(key).getAsInt(); } catch (Exception e) { return def; }
    }

    // -------- Runtime mutation (settings GUI) --------

    /**
     * Builds a fresh detections tree with {@code key = value} under {@code detection} and
     * swaps it in atomically, then rebuilds the typed hot-path settings and persists the
     * file. Runs on the calling thread, so every reader sees either the old or
     * the new tree — never a partial copy.
     */
    public synchronized void setBoolean(String detection, String key, boolean value) {
        putAndSave(detection, key, new JsonPrimitive(value));
    }

    /** Sets {@code detection.key} to a double and persists. See {@link #setBoolean}. */
    public synchronized void setDouble(String detection, String key, double value) {
        putAndSave(detection, key, new JsonPrimitive(value));
    }

    /** Sets {@code detection.key} to an int and persists. See {@link #setBoolean}. */
    public synchronized void setInt(String detection, String key, int value) {
        putAndSave(detection, key, new JsonPrimitive(value));
    }

    /** Sets {@code detection.key} to a string and persists. See {@link #setBoolean}. */
    public synchronized void setString(String detection, String key, String value) {
        putAndSave(detection, key, new JsonPrimitive(value));
    }

    /**
     * Only called from the synchronized setters, so two updates can't copy the same old tree and
     * drop each other's change.
     */
    private void putAndSave(String detection, String key, JsonElement value) {
        // Edits a deep copy so readers holding the old tree never see it change under them.
        JsonObject copy = detections.deepCopy();
        JsonObject sec = copy.has(detection) && copy.get(detection).isJsonObject()
                ? copy.getAsJsonObject(detection)
                : new JsonObject();
        sec.add(key, value);
        copy.add(detection, sec);
        detections = copy;  // atomic reference swap; concurrent readers see old or new
        // Rebuilt after the swap so the typed settings read the new tree.
        rebuildTypedSettings();
        // A write failure is only logged; the new value still applies in memory.
        save();
    }

    /** Writes the current detections tree back to disk as the standard wrapped JSON. */
    private void save() {
        JsonObject root = new JsonObject();
        root.add("detections", detections);
        // Without disableHtmlEscaping, Gson would write characters such as < and > as unicode
        // escapes.
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        // Opening the stream truncates the existing file before the new tree is written.
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(root, w);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save detections.json: " + e.getMessage());
        }
    }
}
