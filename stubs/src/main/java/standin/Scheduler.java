// Stand-in for the Paper server's scheduler (no registry here serves the server): ticks run when the
// server loop or a test calls tick(); async tasks run on worker threads and are awaited at each tick.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class Scheduler implements BukkitScheduler {
    private static final Logger LOG = Logger.getLogger("Server");

    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Task> tasks = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private long currentTick;
    private int lastId;

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin plugin;
        private final Runnable body;
        private final long period;
        private final boolean async;
        private long due;
        private volatile boolean cancelled;

        private Task(int id, Plugin plugin, Runnable body, long due, long period, boolean async) {
            this.id = id;
            this.plugin = plugin;
            this.body = body;
            this.due = due;
            this.period = period;
            this.async = async;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        private void run() {
            try {
                body.run();
            } catch (Throwable e) {
                LOG.log(Level.WARNING, "Task #" + id + " for " + plugin.getName() + " generated an exception", e);
            }
        }
    }

    private synchronized Task add(Plugin plugin, Runnable body, long delay, long period, boolean async) {
        // Bukkit throws IllegalPluginAccessException here, while this stub throws
        // IllegalStateException with the same message.
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        Task task = new Task(++lastId, plugin, body, currentTick + Math.max(1, delay), period > 0 ? period : -1, async);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period), false);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return add(plugin, task, 0, -1, true);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1, period), true);
    }

    public synchronized long currentTick() {
        return currentTick;
    }

    /** One server tick: runs the sync tasks now due, starts the async ones, then waits for every async task. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(task -> task.cancelled);
            for (Task task : tasks) {
                if (task.due <= currentTick) due.add(task);
            }
            for (Task task : due) {
                if (task.period > 0) task.due = currentTick + task.period;
                else tasks.remove(task);
            }
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            if (task.async) {
                synchronized (this) {
                    running.add(workers.submit(task::run));
                }
            } else {
                task.run();
            }
        }
        // Unlike Bukkit, whose async tasks run alongside the main thread without holding up ticks,
        // this tick blocks until every async task started so far has finished. Async work is
        // therefore done by the time tick() returns.
        awaitAsync();
    }

    /** Runs {@code ticks} ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    /** Runs an event or job on a worker thread, as the server does for async events, and waits for it. */
    public void runOffThread(Runnable job) {
        try {
            workers.submit(job).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    private void awaitAsync() {
        while (true) {
            Future<?> next;
            synchronized (this) {
                if (running.isEmpty()) return;
                next = running.remove(0);
            }
            try {
                next.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (ExecutionException e) {
                LOG.log(Level.WARNING, "Async task failed", e.getCause());
            }
        }
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.forEach(task -> {
            if (task.plugin == plugin) task.cancel();
        });
    }

    /** Waits for running async work and stops the worker threads. */
    public void shutdown() {
        awaitAsync();
        workers.shutdown();
    }
}
