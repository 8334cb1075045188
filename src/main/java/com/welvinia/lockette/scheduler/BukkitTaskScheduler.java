/*
 * Adapts the Bukkit scheduler to TaskScheduler. Each method hands the runnable to
 * Bukkit.getScheduler() under the plugin and wraps the BukkitTask it returns in a Task handle,
 * which the caller later cancels or queries.
 */
package com.welvinia.lockette.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Scheduling that goes through Bukkit's own scheduler, used whenever Folia's
 * schedulers are not available.
 */
final class BukkitTaskScheduler implements TaskScheduler {
    private final Plugin plugin;

    BukkitTaskScheduler(final Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Task keeps its own cancelled flag, so isCancelled turns true only after cancel() is called
     * on this handle. A one-shot task that has simply finished still reports false.
     */
    private static final class Task implements ScheduledTask {
        private final BukkitTask task;
        private volatile boolean cancelled;

        Task(final BukkitTask task) {
            this.task = task;
        }

        @Override
        public void cancel() {
            // The flag is set before Bukkit cancels the task. It is volatile so that threads other
            // than the one calling cancel see it.
            this.cancelled = true;
            this.task.cancel();
        }

        @Override
        public boolean isCancelled() {
            return this.cancelled;
        }
    }

    @Override
    @NotNull
    public ScheduledTask runTask(@NotNull final Runnable task) {
        return new Task(Bukkit.getScheduler().runTask(this.plugin, task));
    }

    @Override
    @NotNull
    public ScheduledTask runTask(@NotNull final Location location,
            @NotNull final Runnable task) {
        // The location is dropped: with no regions, the task runs on the main thread like the
        // plain runTask.
        return runTask(task);
    }

    @Override
    @NotNull
    public ScheduledTask runTaskTimer(@NotNull final Runnable task,
            final long delay, final long period) {
        return new Task(Bukkit.getScheduler()
                .runTaskTimer(this.plugin, task, delay, period));
    }

    @Override
    @NotNull
    public ScheduledTask runTaskAsynchronously(@NotNull final Runnable task) {
        return new Task(
                Bukkit.getScheduler().runTaskAsynchronously(this.plugin, task));
    }

    @Override
    @NotNull
    public ScheduledTask runTaskTimerAsynchronously(
            @NotNull final Runnable task, final long delay,
            final long period) {
        return new Task(Bukkit.getScheduler().runTaskTimerAsynchronously(
                this.plugin, task, delay, period));
    }
}
