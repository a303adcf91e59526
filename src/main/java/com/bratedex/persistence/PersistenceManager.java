package com.bratedex.persistence;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.Check;
import com.bratedex.check.impl.movement.MovementAnomalyCheck;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.bratedex.player.PlayerData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Talon's local persistence: a {@code playerdata.json} in the plugin data folder holding, per player, her flag and kick tallies
 * and her {@link MovementAnomalyCheck} baseline. Records are loaded synchronously on construction; saves serialise a snapshot on the
 * calling thread and write it to disk off the main thread while the plugin is enabled.
 */
public class PersistenceManager {

    private static final String FILE_NAME = "playerdata.json";
    private static final Type MAP_TYPE = new TypeToken<Map<String, PlayerRecord>>() {}.getType();

    private final AntiCheatPlugin plugin;
    private final File file;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Concurrent map: save() may iterate it while other calls add or remove records, and its
     * iterators never throw ConcurrentModificationException.
     */
    private final Map<UUID, PlayerRecord> records = new ConcurrentHashMap<>();
    /** The newest snapshot taken by save(). */
    private volatile String latestJson;

    public PersistenceManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), FILE_NAME);
        load();
    }

    public void load() {
        // Clear first so a reload replaces rather than merges; a missing file leaves no records.
        records.clear();
        if (!file.exists()) {
            return;
        }
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            if (root.has("players") && root.get("players").isJsonObject()) {
                Map<String, PlayerRecord> parsed = gson.fromJson(root.get("players"), MAP_TYPE);
                if (parsed != null) {
                    for (Map.Entry<String, PlayerRecord> e : parsed.entrySet()) {
                        // ConcurrentHashMap rejects null values, so a JSON null entry would throw
                        // and abort the whole load; skipping it keeps the other records.
                        if (e.getValue() == null) {
                            continue;
                        }
                        try {
                            records.put(UUID.fromString(e.getKey()), e.getValue());
                        } catch (IllegalArgumentException ignored) {
                            // skip a malformed uuid rather than fail the whole load
                        }
                    }
                }
            }
            plugin.getLogger().info("Talon: loaded " + records.size() + " player record(s).");
        } catch (Exception e) {
            // A read or parse failure, including a root that is not a JSON object, happens before
            // any record is added, so the map stays empty.
            plugin.getLogger().warning("Talon: failed to load " + FILE_NAME + " (" + e.getMessage() + "); starting with no saved records.");
        }
    }

    /** Her record for a uuid, or {@code null} if she has none. */
    public PlayerRecord get(UUID uuid) {
        return records.get(uuid);
    }

    public PlayerRecord getOrCreate(UUID uuid) {
        return records.computeIfAbsent(uuid, k -> new PlayerRecord());
    }

    /** Erases her saved record for a uuid (clears her flags, kicks and anomaly baseline); a missing record is already gone. */
    public void clear(UUID uuid) {
        records.remove(uuid);
    }

    /** Snapshot one player's learned anomaly baseline into her persistent record. */
    public void captureAnomaly(UUID uuid, PlayerData data) {
        if (data == null) {
            return;
        }
        for (Check c : data.getChecks()) {
            // Only a learned baseline is captured; otherwise her existing record, and any baseline
            // restored into it, stays as it was.
            if (c instanceof MovementAnomalyCheck mac && mac.hasLearned()) {
                PlayerRecord rec = getOrCreate(uuid);
                rec.anomalyCount = mac.anomalyCount();
                rec.anomalyMean = mac.anomalyMean();
                rec.anomalyM2 = mac.anomalyM2();
            }
        }
    }

    /** Seed a freshly-joined player's anomaly check from her saved record, if she has one. */
    public void restoreAnomaly(UUID uuid, PlayerData data) {
        PlayerRecord rec = records.get(uuid);
        // A record whose arrays are missing or not three long is left unrestored.
        if (rec == null || !rec.hasAnomalyBaseline() || data == null) {
            return;
        }
        for (Check c : data.getChecks()) {
            if (c instanceof MovementAnomalyCheck mac) {
                mac.restoreAnomaly(rec.anomalyCount, rec.anomalyMean, rec.anomalyM2);
            }
        }
    }

    /** Capture all online anomaly baselines into their records, then save. */
    public void saveAll() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            PlayerData data = plugin.getPlayerDataManager().get(p);
            if (data != null) {
                captureAnomaly(p.getUniqueId(), data);
            }
        }
        save();
    }

    /**
     * Serialise her current records to JSON on the calling thread, then write the file off the main thread. If the plugin is
     * already disabled, the write runs synchronously instead.
     */
    public void save() {
        Map<String, PlayerRecord> out = new HashMap<>();
        for (Map.Entry<UUID, PlayerRecord> e : records.entrySet()) {
            out.put(e.getKey().toString(), e.getValue());
        }
        JsonObject root = new JsonObject();
        root.add("players", gson.toJsonTree(out, MAP_TYPE));
        // The JSON text is fixed here, before any scheduling, so the async write never touches the
        // live records.
        latestJson = gson.toJson(root);
        Runnable write = () -> {
            // Writes run one at a time and each puts down the newest snapshot, so an older one
            // never lands after a newer one.
            synchronized (file) {
                try {
                    // The data folder may not exist yet on the first save.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    Files.write(file.toPath(), latestJson.getBytes(StandardCharsets.UTF_8));
                } catch (Exception ex) {
                    plugin.getLogger().warning("Talon: failed to save " + FILE_NAME + " (" + ex.getMessage() + ")");
                }
            }
        };
        // Bukkit refuses to schedule tasks for a disabled plugin, so a save during shutdown writes
        // on this thread rather than being lost.
        if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, write);
        } else {
            write.run();
        }
    }
}
