/*
 * Writes a plain-text ban report that combines the ban details with a ConsoleLogBuffer snapshot.
 * writeBanEvidence does nothing unless the Evidence section is enabled. Otherwise it builds the
 * whole report in memory, creates the evidence directory and writes the file, then logs either
 * success or the IO failure instead of throwing.
 */
package com.bratedex.evidence;

import com.bratedex.AntiCheatPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes one evidence report per ban under {@code evidence/} in the data folder: who, which check,
 * why and when, followed by the console lines kept before the ban.
 */
public class EvidenceLogger {

    private final AntiCheatPlugin plugin;
    private final ConsoleLogBuffer buffer;

    public EvidenceLogger(AntiCheatPlugin plugin, ConsoleLogBuffer buffer) {
        this.plugin = plugin;
        this.buffer = buffer;
    }

    public void writeBanEvidence(String name, String reason, String check) {
        if (!plugin.getDetectionConfig().isEnabled("Evidence")) return;
        Date now = new Date();
        File dir = new File(plugin.getDataFolder(), "evidence");
        // The millisecond stamp in the name keeps repeated bans of the same player in separate
        // files.
        File file = new File(dir, name + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(now) + ".txt");
        StringBuilder report = new StringBuilder()
                .append("Player: ").append(name).append('\n')
                .append("Check: ").append(check).append('\n')
                .append("Reason: ").append(reason).append('\n')
                .append("Time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z").format(now)).append('\n')
                .append("--- Console (last lines before the ban) ---\n");
        // The snapshot is taken now, so only lines logged before this call are included.
        for (String line : buffer.snapshot()) report.append(line).append('\n');
        try {
            // The result of mkdirs is not checked; if the directory cannot be made, Files.write
            // throws and the warning below reports it.
            dir.mkdirs();
            Files.write(file.toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
            plugin.getLogger().info("Ban evidence for " + name + " written to " + file.getName());
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to write ban evidence for " + name + ": " + e.getMessage());
        }
    }
}
