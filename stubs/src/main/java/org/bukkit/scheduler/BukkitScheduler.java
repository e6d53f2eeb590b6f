// Stand-in for the Paper API: runs tasks when game time reaches them.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public final class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now;

    public BukkitTask runTaskTimer(Plugin plugin, Runnable body, long delay, long period) {
        // A period of 0 runs once here; Paper runs such a timer every tick.
        BukkitTask t = new BukkitTask(body, now + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable body, long delay) {
        return runTaskTimer(plugin, body, delay, 0);
    }

    /** Cancels every task, as when the plugin is disabled. */
    public void cancelAll() {
        tasks.forEach(BukkitTask::cancel);
        tasks.clear();
    }

    public void tick() {
        now++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.cancelled || t.due > now) continue;
            // A one-off task is done once it has run; a timer comes again after its period.
            if (t.period > 0) t.due += t.period;
            else t.cancel();
            t.body.run();
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
