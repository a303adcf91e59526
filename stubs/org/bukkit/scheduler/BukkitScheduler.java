// Stand-in for the Paper API, written for this project; see README.md.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/** Stand-in for the Paper API: runs tasks on the main thread by ticks, or on another thread. */
public class BukkitScheduler {

    private static final class Task {
        final Runnable body;
        final long period;
        long due;

        Task(Runnable body, long due, long period) {
            this.body = body;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs on the next tick. */
    public synchronized void runTask(Plugin plugin, Runnable task) {
        // The plugin is ignored; Paper rejects a null or disabled plugin.
        tasks.add(new Task(task, currentTick + 1, 0));
    }

    /** Runs after delay ticks, then every period ticks. */
    public synchronized void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A period below 1 becomes 1 and repeats every tick; Paper runs a negative period only
        // once.
        tasks.add(new Task(task, currentTick + Math.max(1, delay), Math.max(1, period)));
    }

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        Thread thread = new Thread(task, "Scheduler async task");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stand-in only: the main thread's tick; runs every task now due. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            for (Task t : tasks) {
                if (t.due <= currentTick) due.add(t);
            }
            tasks.removeIf(t -> t.due <= currentTick && t.period == 0);
            for (Task t : due) t.due += t.period;
        }
        for (Task t : due) {
            try {
                t.body.run();
            } catch (RuntimeException e) {
                java.util.logging.Logger.getLogger("").log(java.util.logging.Level.WARNING, "Task threw an exception", e);
            }
        }
    }
}
