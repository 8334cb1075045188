/*
 * Adapts Folia's schedulers to TaskScheduler through reflection. The constructor fetches the
 * global, region and async scheduler objects from the server and looks up each method once. Every
 * run method then goes through call, which invokes the looked-up method and wraps the returned
 * Folia task in a Task whose cancel and isCancelled are themselves reflective calls. Runnables
 * become Consumers through wrap, because each Folia scheduler method takes a Consumer. Any failed
 * lookup aborts construction with a ReflectiveOperationException.
 */
package com.welvinia.lockette.scheduler;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/**
 * Scheduling that goes through Folia's global, region and async schedulers,
 * reached reflectively so the plugin still loads on other servers.
 */
final class FoliaTaskScheduler implements TaskScheduler {
    private final Plugin plugin;
    private final Object global;
    private final Object region;
    private final Object async;
    private final Method globalRun;
    private final Method globalRunAtFixedRate;
    private final Method regionRun;
    private final Method asyncRunNow;
    private final Method asyncRunAtFixedRate;
    private final Method taskCancel;
    private final Method taskIsCancelled;

    /**
     * Folia is recognised only by the presence of its RegionizedServer class. No scheduler method
     * is checked here, so the constructor can still fail on a server that has the class.
     */
    static boolean isFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (final ClassNotFoundException ex) {
            return false;
        }
    }

    /**
     * Every scheduler object and method is resolved here, so a missing class or method fails
     * construction at once rather than at the first scheduled task. The checked exceptions all
     * pass to the caller, including InvocationTargetException from the scheduler getters.
     */
    FoliaTaskScheduler(final Plugin plugin) throws ReflectiveOperationException {
        this.plugin = plugin;

        final Server server = Bukkit.getServer();
        this.global = Server.class.getMethod("getGlobalRegionScheduler")
                .invoke(server);
        this.region =
                Server.class.getMethod("getRegionScheduler").invoke(server);
        this.async =
                Server.class.getMethod("getAsyncScheduler").invoke(server);

        final Class<?> globalClass = Class.forName(
                "io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler");
        final Class<?> regionClass = Class.forName(
                "io.papermc.paper.threadedregions.scheduler.RegionScheduler");
        final Class<?> asyncClass = Class.forName(
                "io.papermc.paper.threadedregions.scheduler.AsyncScheduler");
        final Class<?> taskClass = Class.forName(
                "io.papermc.paper.threadedregions.scheduler.ScheduledTask");

        this.globalRun = globalClass.getMethod("run", Plugin.class,
                Consumer.class);
        this.globalRunAtFixedRate = globalClass.getMethod("runAtFixedRate",
                Plugin.class, Consumer.class, long.class, long.class);
        this.regionRun = regionClass.getMethod("run", Plugin.class,
                Location.class, Consumer.class);
        this.asyncRunNow = asyncClass.getMethod("runNow", Plugin.class,
                Consumer.class);
        this.asyncRunAtFixedRate = asyncClass.getMethod("runAtFixedRate",
                Plugin.class, Consumer.class, long.class, long.class,
                TimeUnit.class);
        this.taskCancel = taskClass.getMethod("cancel");
        this.taskIsCancelled = taskClass.getMethod("isCancelled");
    }

    /**
     * Task is an inner class so it can reach the enclosing scheduler's cancel and isCancelled
     * methods. Reflective failures surface as IllegalStateException, since ScheduledTask declares
     * no checked exceptions.
     */
    private final class Task implements ScheduledTask {
        private final Object task;

        Task(final Object task) {
            this.task = task;
        }

        @Override
        public void cancel() {
            try {
                FoliaTaskScheduler.this.taskCancel.invoke(this.task);
            } catch (final ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }

        @Override
        public boolean isCancelled() {
            try {
                return (Boolean) FoliaTaskScheduler.this.taskIsCancelled
                        .invoke(this.task);
            } catch (final ReflectiveOperationException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    /**
     * Turns any reflective failure into an IllegalStateException that names the method. This
     * includes an exception thrown inside Folia and wrapped in InvocationTargetException.
     */
    private Task call(final Method method, final Object target,
            final Object... args) {
        try {
            return new Task(method.invoke(target, args));
        } catch (final ReflectiveOperationException ex) {
            throw new IllegalStateException(
                    "Folia scheduler call failed: " + method.getName(), ex);
        }
    }

    private static Consumer<Object> wrap(final Runnable task) {
        // The Folia task handle passed to the consumer is ignored; callers cancel through the
        // returned wrapper instead.
        return ignored -> task.run();
    }

    @Override
    @NotNull
    public ScheduledTask runTask(@NotNull final Runnable task) {
        return call(this.globalRun, this.global, this.plugin, wrap(task));
    }

    @Override
    @NotNull
    public ScheduledTask runTask(@NotNull final Location location,
            @NotNull final Runnable task) {
        return call(this.regionRun, this.region, this.plugin, location,
                wrap(task));
    }

    @Override
    @NotNull
    public ScheduledTask runTaskTimer(@NotNull final Runnable task,
            final long delay, final long period) {
        // Delay and period are raised to at least one tick, so a delay of 0 and a period of 20 are
        // passed on as 1 and 20.
        return call(this.globalRunAtFixedRate, this.global, this.plugin,
                wrap(task), Math.max(1L, delay), Math.max(1L, period));
    }

    @Override
    @NotNull
    public ScheduledTask runTaskAsynchronously(@NotNull final Runnable task) {
        // runNow starts the task at once, with no delay.
        return call(this.asyncRunNow, this.async, this.plugin, wrap(task));
    }

    @Override
    @NotNull
    public ScheduledTask runTaskTimerAsynchronously(
            @NotNull final Runnable task, final long delay,
            final long period) {
        // The Folia async scheduler works in time units, not ticks.
        return call(this.asyncRunAtFixedRate, this.async, this.plugin,
                wrap(task), Math.max(1L, delay) * 50L, Math.max(1L, period) * 50L, TimeUnit.MILLISECONDS);
    }
}
