// Stand-in for the server API, for this project: written from the plugin's calls, not the real API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/**
 * Sync tasks run on the thread that ticks the server, when it ticks (20 ticks a second); async tasks run at
 * once on threads of their own.
 */
public final class BukkitScheduler {
    private final List<BukkitTask> sync = new ArrayList<>();
    private final List<Future<?>> async = new ArrayList<>();
    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "async task");
        t.setDaemon(true);
        return t;
    });
    private long tick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    /** A negative period runs the task once. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // Nothing checks that the plugin is enabled; Bukkit's server throws
        // IllegalPluginAccessException for a task from a disabled plugin.
        BukkitTask t = new BukkitTask(plugin, task, tick + Math.max(1, delay), period);
        sync.add(t);
        return t;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask t = new BukkitTask(plugin, task, 0, -1);
        synchronized (this) {
            t.future = pool.submit(() -> run(t));
            async.add(t.future);
        }
        return t;
    }

    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, 0, period);
        t.future = pool.scheduleAtFixedRate(() -> run(t), delay * 50, Math.max(1, period) * 50,
                TimeUnit.MILLISECONDS);
        return t;
    }

    private static void run(BukkitTask t) {
        try {
            t.task.run();
        } catch (Throwable e) {
            t.owner.getLogger().log(Level.WARNING, "A task of " + t.owner.getName() + " failed", e);
        }
    }

    /**
     * Only sync tasks are cancelled here, while Bukkit's cancelTasks also cancels the plugin's
     * async tasks.
     */
    public synchronized void cancelTasks(Plugin plugin) {
        for (BukkitTask t : sync) {
            if (t.owner == plugin) {
                t.cancel();
            }
        }
    }

    /** One tick: runs the sync tasks that are due, in the order they were handed in. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            sync.removeIf(BukkitTask::isCancelled);
            for (BukkitTask t : sync) {
                if (t.nextTick <= tick) {
                    due.add(t);
                }
            }
        }
        for (BukkitTask t : due) {
            if (t.isCancelled()) {
                continue;
            }
            run(t);
            synchronized (this) {
                // A period of zero runs the task once here and removes it below, while Bukkit's
                // server turns a zero period into one tick and repeats.
                if (t.period > 0) {
                    t.nextTick = tick + t.period;
                } else {
                    sync.remove(t);
                }
            }
        }
    }

    /** Waits until every async task handed in so far, and those they hand in, has finished. */
    public void awaitAsync() {
        while (true) {
            List<Future<?>> pending;
            synchronized (this) {
                async.removeIf(Future::isDone);
                pending = new ArrayList<>(async);
            }
            if (pending.isEmpty()) {
                return;
            }
            for (Future<?> f : pending) {
                try {
                    f.get();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (ExecutionException e) {
                    // logged by run()
                }
            }
        }
    }
}
