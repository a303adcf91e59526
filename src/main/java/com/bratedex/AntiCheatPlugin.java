/*
 * Boots the anticheat: onLoad installs and loads the PacketEvents API, and onEnable reads the
 * detection config, installs the console evidence buffer, builds the managers, registers the
 * Bukkit listeners and schedules the repeating tasks. onEnable then binds the talon command and,
 * as its last setup step, initialises PacketEvents with the packet listener. Other code reaches
 * the managers through getInstance and the getters, so each getter returns null until onEnable has
 * assigned its field. The repeating tasks run on the main thread and share the PlayerData from
 * playerDataManager. One of them refreshes serverTps, which is volatile so a read from any thread
 * sees the latest write. onDisable saves persisted data, shuts PacketEvents down and removes the
 * log buffer.
 */
package com.bratedex;

import com.bratedex.alert.AlertManager;
import com.bratedex.check.impl.movement.NoFallTracker;
import com.bratedex.command.AntiCheatCommand;
import com.bratedex.command.gui.SettingsGui;
import com.bratedex.command.gui.SettingsGuiListener;
import com.bratedex.config.DetectionConfig;
import com.bratedex.evidence.ConsoleLogBuffer;
import com.bratedex.evidence.EvidenceLogger;
import com.bratedex.latency.TransactionManager;
import com.bratedex.libs.pe.api.PacketEvents;
import com.bratedex.libs.pe.impl.factory.spigot.SpigotPacketEventsBuilder;
import com.bratedex.listener.BanScreenListener;
import com.bratedex.listener.CombatEventListener;
import com.bratedex.listener.NoFallListener;
import com.bratedex.listener.StateListener;
import com.bratedex.packet.PacketListenerImpl;
import com.bratedex.persistence.PersistenceManager;
import com.bratedex.player.PlayerData;
import com.bratedex.player.PlayerDataManager;
import com.bratedex.punishment.PunishmentManager;
import com.bratedex.setback.SetbackManager;
import com.bratedex.world.EntityTracker;
import com.bratedex.world.GroundSampler;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class AntiCheatPlugin extends JavaPlugin {

    /**
     * Set in onLoad, so getInstance returns null until the server has loaded the plugin.
     */
    private static AntiCheatPlugin instance;

    private DetectionConfig detectionConfig;
    private PersistenceManager persistenceManager;
    private PlayerDataManager playerDataManager;
    private AlertManager alertManager;
    private PunishmentManager punishmentManager;
    private SetbackManager setbackManager;
    private TransactionManager transactionManager;
    /**
     * Built at construction rather than in onEnable, so getEntityTracker is non-null even before
     * enable; the per-tick Reach task keeps it updated.
     */
    private final EntityTracker entityTracker = new EntityTracker();
    private SettingsGui settingsGui;
    private ConsoleLogBuffer consoleLogBuffer;
    private EvidenceLogger evidenceLogger;

    /**
     * Starts at the nominal 20 TPS until the first backstop run replaces it, one period after
     * enable.
     */
    private volatile double serverTps = 20.0;

    /**
     * 20 ticks, one second at full speed: the period of the TPS, resync and transaction task.
     */
    private static final long STATE_BACKSTOP_TICKS = 20L;
    /**
     * 2400 ticks, two minutes at 20 TPS, between periodic saveAll runs.
     */
    private static final long PERSIST_SAVE_TICKS = 2400L;

    @Override
    public void onLoad() {
        instance = this;

        // PacketEvents is built and loaded during onLoad; its init call comes only at the end of
        // onEnable.
        PacketEvents.setAPI(SpigotPacketEventsBuilder.build(this));
        PacketEvents.getAPI().getSettings()
                .checkForUpdates(false);
        PacketEvents.getAPI().load();
    }

    @Override
    public void onEnable() {
        // Created first because the evidence buffer size below is read from it; the scheduled
        // tasks reread their flags from it on every run.
        detectionConfig = new DetectionConfig(this);

        // Number of console lines kept for evidence, 100 unless the Evidence section sets another
        // value.
        int consoleLines = detectionConfig.getInt("Evidence", "consoleLines", 100);
        consoleLogBuffer = ConsoleLogBuffer.install(consoleLines);
        evidenceLogger = new EvidenceLogger(this, consoleLogBuffer);

        persistenceManager = new PersistenceManager(this);
        playerDataManager = new PlayerDataManager(this);
        alertManager = new AlertManager(this);
        punishmentManager = new PunishmentManager(this);
        setbackManager = new SetbackManager(this);
        transactionManager = new TransactionManager(this);
        settingsGui = new SettingsGui(this);

        StateListener stateListener = new StateListener(this);

        getServer().getPluginManager().registerEvents(playerDataManager, this);
        getServer().getPluginManager().registerEvents(stateListener, this);
        getServer().getPluginManager().registerEvents(new SettingsGuiListener(this), this);
        getServer().getPluginManager().registerEvents(new BanScreenListener(this), this);
        getServer().getPluginManager().registerEvents(new NoFallListener(this), this);
        getServer().getPluginManager().registerEvents(new CombatEventListener(this), this);

        // Backstop task: every 20 ticks it refreshes the TPS reading, then resyncs the state
        // snapshot and sends a transaction for each online player that has PlayerData; players
        // without data yet are skipped.
        getServer().getScheduler().runTaskTimer(this, () -> {
            double[] tps = getServer().getTPS();
            if (tps != null && tps.length > 0) {
                // getTPS()[0] is the one-minute average, which can read slightly above 20, so the
                // clamp caps it, e.g. 20.03 becomes 20.0. A null or empty array keeps the previous
                // value.
                serverTps = Math.min(20.0, tps[0]);
            }
            for (Player player : getServer().getOnlinePlayers()) {
                PlayerData data = playerDataManager.get(player);
                if (data != null) {
                    stateListener.resyncSnapshot(player, data);
                    transactionManager.sendTransaction(player, data);
                }
            }
        }, STATE_BACKSTOP_TICKS, STATE_BACKSTOP_TICKS);

        // Read once at enable, so a new sampleEveryTicks value needs a re-enable, while the
        // enabled flag below is checked on every run. Math.max turns 0 or a negative value into 1,
        // e.g. -5 samples every tick.
        long groundCadence = Math.max(1, detectionConfig.getInt("Ground", "sampleEveryTicks", 1));
        getServer().getScheduler().runTaskTimer(this, () -> {
            if (!detectionConfig.getBoolean("Ground", "enabled", true)) {
                return;
            }
            for (Player player : getServer().getOnlinePlayers()) {
                PlayerData data = playerDataManager.get(player);
                if (data != null) {
                    GroundSampler.sample(player, data);
                    NoFallTracker.track(player, data, this);
                }
            }
        }, groundCadence, groundCadence);

        // Fires every tick; with Reach disabled the tracker simply stops updating while the task
        // keeps running.
        getServer().getScheduler().runTaskTimer(this, () -> {
            if (detectionConfig.getBoolean("Reach", "enabled", true)) {
                entityTracker.update();
            }
        }, 1L, 1L);

        // Periodic save on the main thread, the same saveAll that onDisable runs at shutdown.
        getServer().getScheduler().runTaskTimer(this, persistenceManager::saveAll,
                PERSIST_SAVE_TICKS, PERSIST_SAVE_TICKS);

        // getCommand returns null when talon is not declared in the plugin description; then no
        // executor is bound instead of throwing.
        if (getCommand("talon") != null) {
            AntiCheatCommand talonCmd = new AntiCheatCommand(this);
            getCommand("talon").setExecutor(talonCmd);
            getCommand("talon").setTabCompleter(talonCmd);
        }

        // Register packet listener
        PacketEvents.getAPI().getEventManager().registerListener(new PacketListenerImpl(this));
        // init runs after every manager and the packet listener have been created.
        PacketEvents.getAPI().init();

        printBanner();
    }

    private void printBanner() {
        ConsoleCommandSender console = getServer().getConsoleSender();
        MiniMessage mm = MiniMessage.miniMessage();
        String version = getPluginMeta().getVersion();

        // Each row is deserialised separately, so the gradient restarts on every line of the
        // banner.
        final String[] art = {
            "  #####  ###  #     ###  #   #",
            "    #   #   # #     #   # ##  #",
            "    #   ##### #     #   # # # #",
            "    #   #   # #     #   # #  ##",
            "    #   #   # #####  ###  #   #",
        };

        console.sendMessage(Component.empty());
        for (String line : art) {
            console.sendMessage(mm.deserialize(
                "<gradient:#ff3b47:#ffffff>" + line + "</gradient>"));
        }
        // The version string comes from the plugin meta, so it follows the declared plugin
        // version.
        console.sendMessage(
            mm.deserialize("<gray>     AntiCheat <white>v" + version + "</white>  -  running on Paper 26.1</gray>"));
        console.sendMessage(mm.deserialize("<gray>     <white>plugin-site.example</white></gray>"));
        console.sendMessage(Component.empty());
    }

    @Override
    public void onDisable() {
        // Each step is null-guarded because onDisable also runs when onEnable failed before
        // creating these objects.
        if (persistenceManager != null) {
            persistenceManager.saveAll();
        }
        if (PacketEvents.getAPI() != null) {
            PacketEvents.getAPI().terminate();
        }
        // Removes the console buffer that onEnable installed.
        if (consoleLogBuffer != null) {
            consoleLogBuffer.uninstall();
        }
        getLogger().info("Talon AntiCheat disabled.");
    }

    public static AntiCheatPlugin getInstance() {
        return instance;
    }

    public DetectionConfig getDetectionConfig() {
        return detectionConfig;
    }

    public PersistenceManager getPersistenceManager() {
        return persistenceManager;
    }

    public PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public AlertManager getAlertManager() {
        return alertManager;
    }

    public PunishmentManager getPunishmentManager() {
        return punishmentManager;
    }

    public SetbackManager getSetbackManager() {
        return setbackManager;
    }

    public TransactionManager getTransactionManager() {
        return transactionManager;
    }

    public EntityTracker getEntityTracker() {
        return entityTracker;
    }

    public SettingsGui getSettingsGui() {
        return settingsGui;
    }

    public EvidenceLogger getEvidenceLogger() {
        return evidenceLogger;
    }

    /**
     * Latest one-minute TPS from the backstop task, capped at 20.0.
     */
    public double getServerTps() {
        return serverTps;
    }
}
