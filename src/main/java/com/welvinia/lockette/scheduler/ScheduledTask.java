package com.welvinia.lockette.scheduler;

/**
 * A handle to work that Lockette scheduled, regardless of which scheduler
 * ran it.
 */
public interface ScheduledTask {
    /** Cancels the work. */
    void cancel();

    /** True once the work has been cancelled. */
    boolean isCancelled();
}
