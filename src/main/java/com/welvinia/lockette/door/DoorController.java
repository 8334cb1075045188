/*
 * Opens and closes door groups and closes timed ones again later. toggle sets each block at once,
 * then, under the object's lock, drops any pending timer on those blocks and, when opening with a
 * timer, queues one Pending per block ordered by due time. The repeating task from start runs
 * tick, which takes the due entries and hands each to the scheduler for its location. There close
 * shuts the door only if it is still lockable and open. stop cancels the task and closes whatever
 * is still queued through closeAll.
 */
package com.welvinia.lockette.door;

import com.welvinia.lockette.Lockette;
import com.welvinia.lockette.compat.BlockAccess;
import com.welvinia.lockette.protection.LockType;
import com.welvinia.lockette.scheduler.ScheduledTask;
import com.welvinia.lockette.scheduler.TaskScheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.jetbrains.annotations.NotNull;

/**
 * Opens and closes door groups, and closes timed doors again once their timer
 * runs out.
 */
public final class DoorController {
    @NotNull private final Lockette plugin;

    /**
     * A queued close keeps only the world name and the coordinates, so the world is looked up
     * again by name when the entry comes due. The entry is skipped if that world is gone.
     */
    private static final class Pending implements Comparable<Pending> {
        final long due;
        final String world;
        final int x, y, z;
        final boolean sound;
        Pending(long due, Block block, boolean sound) {
            this.due = due;
            this.world = block.getWorld().getName();
            this.x = block.getX();
            this.y = block.getY();
            this.z = block.getZ();
            this.sound = sound;
        }

        boolean isAt(@NotNull Block b) {
            return b.getX() == x
                && b.getY() == y
                && b.getZ() == z
                && b.getWorld().getName().equals(world);
        }

        @Override
        public int compareTo(@NotNull Pending o) {
            // Earliest due time first, so queue.peek in tick gives the next door to close.
            return Long.compare(due, o.due);
        }
    }

    /**
     * Used by toggle, tick and closeAll, and every access is inside synchronized (this).
     */
    private final PriorityQueue<Pending> queue = new PriorityQueue<>();
    private ScheduledTask task;

    public DoorController(@NotNull Lockette plugin) {
        this.plugin = plugin;
    }

    private TaskScheduler scheduler() {
        return plugin.getScheduler();
    }

    /** Starts the closing loop. Idempotent. */
    public synchronized void start() {
        // A cancelled task counts as not running, so calling start after an outside cancel
        // schedules a new one.
        if (task == null || task.isCancelled()) {
            task = scheduler().runTaskTimer(this::tick, 20L, 10L);
        }

    }

    public void stop() {
        synchronized (this) {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }

        closeAll();
    }

    /**
     * Toggles every block in the door group and, when opening with a positive
     * timer, queues them to close again. Only the first block of the group
     * plays the closing sound.
     */
    public void toggle(@NotNull List<Block> doors, boolean open, int timerSecs) {
        if (doors.isEmpty())
            return;

        BlockAccess access = plugin.getBlockAccess();
        for (Block door : doors)
            access.setOpen(door, open);

        access.playToggleSound(doors.get(0), open);

        synchronized (this) {
            // Any earlier timer on one of these blocks is dropped whether this call opens or
            // closes. Closing by hand cancels the timer, and reopening starts it over.
            Iterator<Pending> it = queue.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                for (Block door : doors) {
                    if (p.isAt(door)) {
                        it.remove();
                        break;
                    }
                }
            }

            if (open && timerSecs > 0) {
                // The 1000L makes the product a long: a timerSecs of 30 gives due = now + 30000 ms
                // without int overflow.
                long due = System.currentTimeMillis() + timerSecs * 1000L;
                boolean first = true;
                for (Block door : doors) {
                    queue.add(new Pending(due, door, first));
                    first = false;
                }
            }
        }
    }

    private void tick() {
        long now = System.currentTimeMillis();
        List<Pending> due = new ArrayList<>();
        synchronized (this) {
            // Takes only the due front of the queue and stops at the first entry still in the
            // future. The world work below runs after the lock is released.
            while (!queue.isEmpty() && queue.peek().due <= now)
                due.add(queue.poll());
        }

        for (Pending p : due) {
            World world = Bukkit.getWorld(p.world);
            if (world == null)
                continue;

            Location loc = new Location(world, p.x, p.y, p.z);
            scheduler().runTask(loc, () -> close(loc.getBlock(), p.sound));
        }
    }

    private void close(@NotNull Block block, boolean sound) {
        BlockAccess access = plugin.getBlockAccess();
        LockType type = plugin.getMaterials().getType(block);
        // A door that was closed or replaced in the meantime is neither toggled nor given a sound.
        if (type == null || !access.isOpen(block))
            return;

        access.setOpen(block, false);
        if (sound)
            access.playToggleSound(block, false);
    }

    /** Closes every still-pending timed door. */
    public void closeAll() {
        List<Pending> all;
        synchronized (this) {
            all = new ArrayList<>(queue);
            queue.clear();
        }

        // Unlike tick, this closes directly on the calling thread, with no location scheduler, and
        // never plays a sound.
        for (Pending p : all) {
            World world = Bukkit.getWorld(p.world);
            if (world == null)
                continue;

            // Best effort: a failure here must not stop the rest being closed.
            try {
                close(world.getBlockAt(p.x, p.y, p.z), false);
            } catch (Throwable t) {
            }
        }
    }
}
