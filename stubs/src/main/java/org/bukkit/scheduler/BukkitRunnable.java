/*
 * Stand-in for Bukkit's BukkitRunnable and scheduler: timer tasks that the host's ticks run.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    private static final List<BukkitRunnable> TASKS = new ArrayList<>();
    private Plugin plugin;
    private long wait;
    private long period;

    /**
     * Runs the task delay ticks from now, then every period ticks.
     */
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        this.plugin = plugin;
        this.wait = delay;
        this.period = period;
        TASKS.add(this);
    }

    /**
     * Runs each task whose time has come. The host calls this once a tick.
     */
    public static void tickAll() {
        for (BukkitRunnable task : new ArrayList<>(TASKS)) {
            if (--task.wait < 0) {
                task.wait = task.period - 1;
                task.run();
            }
        }
    }

    public static void cancelTasks(Plugin plugin) {
        TASKS.removeIf(task -> task.plugin == plugin);
    }
}
