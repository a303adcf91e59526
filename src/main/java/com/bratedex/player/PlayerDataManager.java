/*
 * Keeps one PlayerData per online player, keyed by UUID, in a concurrent map that the join and
 * quit event handlers fill and empty. On join it builds the data, attaches the fixed set of
 * checks, stores it, and asks the persistence manager to seed the movement anomaly check from her
 * saved record. On quit it removes the data, captures the anomaly baseline into her record and
 * triggers a save of the whole file.
 */
package com.bratedex.player;

import com.bratedex.AntiCheatPlugin;
import com.bratedex.check.impl.InvalidRotationCheck;
import com.bratedex.check.impl.combat.AntiKnockbackCheck;
import com.bratedex.check.impl.combat.AutoBlockCheck;
import com.bratedex.check.impl.combat.FastBowCheck;
import com.bratedex.check.impl.combat.FastUseCheck;
import com.bratedex.check.impl.combat.KillAuraCheck;
import com.bratedex.check.impl.combat.ReachCheck;
import com.bratedex.check.impl.movement.FastClimbCheck;
import com.bratedex.check.impl.movement.FlyCheck;
import com.bratedex.check.impl.movement.GroundSpoofCheck;
import com.bratedex.check.impl.movement.JesusCheck;
import com.bratedex.check.impl.movement.MovementAnomalyCheck;
import com.bratedex.check.impl.movement.NoFallCheck;
import com.bratedex.check.impl.movement.NoSlowCheck;
import com.bratedex.check.impl.movement.ScaffoldCheck;
import com.bratedex.check.impl.movement.SpeedCheck;
import com.bratedex.check.impl.movement.SpiderCheck;
import com.bratedex.check.impl.movement.StepCheck;
import com.bratedex.check.impl.packet.TimerCheck;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerDataManager implements Listener {

    private final AntiCheatPlugin plugin;
    /**
     * Holds an entry only between a player's join and quit events, so both lookups return null for
     * anyone without one.
     */
    private final Map<UUID, PlayerData> dataMap = new ConcurrentHashMap<>();

    public PlayerDataManager(AntiCheatPlugin plugin) {
        this.plugin = plugin;
    }

    public PlayerData get(UUID uuid) {
        return dataMap.get(uuid);
    }

    public PlayerData get(Player player) {
        return dataMap.get(player.getUniqueId());
    }

    /**
     * Each call appends to the list rather than replacing it, so calling it twice on the same data
     * would register every check twice. The persistence manager walks this list looking for the
     * MovementAnomalyCheck instance.
     */
    private void registerChecks(PlayerData data) {
        data.getChecks().add(new InvalidRotationCheck(data));
        data.getChecks().add(new SpeedCheck(data));
        data.getChecks().add(new MovementAnomalyCheck(data));
        data.getChecks().add(new GroundSpoofCheck(data));
        data.getChecks().add(new JesusCheck(data));
        data.getChecks().add(new FlyCheck(data));
        // Combat checks
        data.getChecks().add(new ReachCheck(data));
        data.getChecks().add(new KillAuraCheck(data));
        data.getChecks().add(new AntiKnockbackCheck(data));
        data.getChecks().add(new AutoBlockCheck(data));
        data.getChecks().add(new FastUseCheck(data));
        data.getChecks().add(new FastBowCheck(data));
        data.getChecks().add(new TimerCheck(data));
        data.getChecks().add(new FastClimbCheck(data));
        data.getChecks().add(new SpiderCheck(data));
        data.getChecks().add(new ScaffoldCheck(data));
        data.getChecks().add(new NoSlowCheck(data));
        data.getChecks().add(new NoFallCheck(data));
        data.getChecks().add(new StepCheck(data));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        PlayerData data = new PlayerData(uuid);
        registerChecks(data);
        // Checks must already be registered before restoreAnomaly runs, because it only seeds
        // checks it finds in data.getChecks(); with an empty list nothing would be restored.
        dataMap.put(uuid, data);
        // Seed her anomaly check from her saved record, if she has one.
        plugin.getPersistenceManager().restoreAnomaly(uuid, data);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // remove returns null when no entry exists, and then nothing is captured or saved.
        PlayerData data = dataMap.remove(uuid);
        if (data != null) {
            // The capture writes only if the check has learned a baseline, but save still runs and
            // rewrites every record.
            plugin.getPersistenceManager().captureAnomaly(uuid, data);
            // Persist the captured baseline.
            plugin.getPersistenceManager().save();
        }
    }
}
