package com.welvinia.lockette.scheduler;

import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Schedules Lockette's work, through Folia's schedulers when the server is
 * Folia and through the Bukkit scheduler otherwise. Folia is detected, and
 * its schedulers reached, reflectively.
 */
public interface TaskScheduler {
    /**
     * Returns the scheduler appropriate to the server.
     *
     * @param plugin the plugin that owns every task Lockette runs
     */
    @NotNull
    static TaskScheduler create(@NotNull final Plugin plugin) {
        // This check only proves a Folia class exists. Building the scheduler can still fail.
        if (FoliaTaskScheduler.isFolia()) {
            try {
                return new FoliaTaskScheduler(plugin);
            } catch (final Exception ex) {
                plugin.getLogger().warning(
                        "Folia was found but its scheduler could not be used: "
                                + ex);
            }
        }
        // Used both on non-Folia servers and when Folia's schedulers could not be reached.
        return new BukkitTaskScheduler(plugin);
    }

    /** Runs the task as soon as possible, on the server's main thread. */
    @NotNull
    ScheduledTask runTask(@NotNull Runnable task);

    /**
     * Runs the task on the region thread that owns the location. Outside
     * Folia the location is ignored.
     */
    @NotNull
    ScheduledTask runTask(@NotNull Location location, @NotNull Runnable task);

    /**
     * Runs the task repeatedly, on the main thread (or, on Folia, on the
     * global region).
     *
     * @param delay the first run, in ticks
     * @param period the interval between runs, in ticks
     */
    @NotNull
    ScheduledTask runTaskTimer(@NotNull Runnable task, long delay,
            long period);

    /** Runs the task as soon as possible, off the main thread. */
    @NotNull
    ScheduledTask runTaskAsynchronously(@NotNull Runnable task);

    /**
     * Runs the task repeatedly, off the main thread.
     *
     * @param delay the first run, in ticks
     * @param period the interval between runs, in ticks
     */
    @NotNull
    ScheduledTask runTaskTimerAsynchronously(@NotNull Runnable task,
            long delay, long period);
}
