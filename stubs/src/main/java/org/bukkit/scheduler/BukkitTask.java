// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.scheduler;

import java.util.concurrent.Future;

import org.bukkit.plugin.Plugin;

/** A task handed to the scheduler. */
public final class BukkitTask {
    final Plugin owner;
    final Runnable task;
    final long period;
    long nextTick;
    Future<?> future;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long nextTick, long period) {
        this.owner = owner;
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    /**
     * Unlike Bukkit's BukkitTask, this has no getTaskId or isSync.
     */
    public Plugin getOwner() {
        return owner;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
        if (future != null) {
            future.cancel(false);
        }
    }
}
