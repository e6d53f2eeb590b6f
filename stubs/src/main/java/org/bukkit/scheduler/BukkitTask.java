// Stand-in for the Paper API: a scheduled task, run in game ticks.
package org.bukkit.scheduler;

/**
 * No isCancelled or getTaskId, unlike Bukkit.
 */
public final class BukkitTask {

    final Runnable body;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(Runnable body, long due, long period) {
        this.body = body;
        this.due = due;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
