/*
 * Runs Task objects on a shared scheduled pool and serialises tasks that share a key. Tasks with a
 * name or key are recorded in a static queue. Among tasks with one key, only the one flagged
 * scheduled is handed to the pool; the rest wait until its finish pulls the next one out and
 * enqueues it. Tasks with neither name nor key are submitted and then forgotten. The static
 * synchronized methods and Task.finish share the TaskRunner.class monitor, which guards the queue.
 */
package com.FenleVan.VideoMakerSlideshow.trimmer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskRunner {

    /**
     * This is a scheduled pool sized at twice the core count, so delayed tasks can be scheduled;
     * submit throws on a delay if the executor cannot schedule.
     */
    private static final Executor executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    private static Executor currentExecutor;
    private static final List<Task> queue = new ArrayList<>();
    /**
     * Holds the key of the task running on the current thread; finish clears it only for tracked
     * tasks.
     */
    private static final ThreadLocal<String> threadTag = new ThreadLocal<>();

    static {
        currentExecutor = executor;
    }


    public static abstract class Task implements Runnable {
        private String name;
        private long delay;
        private long deadline;
        private String key;
        private boolean scheduled; // 由于已经到达时间准备进入线程池队列
        private Future<?> future;
        private AtomicBoolean cancelled = new AtomicBoolean();

        /**
         * An empty name or key is stored as null; a task with both null stays untracked. A
         * positive delay also fixes an absolute deadline, used later to recompute the wait.
         */
        public Task(String name, long delay, String key) {
            if (!"".equals(name))
                this.name = name;
            if (delay > 0) {
                this.delay = delay;
                this.deadline = System.currentTimeMillis() + delay;
            }
            if (!"".equals(key))
                this.key = key;
        }

        public abstract void execute();

        @Override
        public void run() {
            // The flag doubles as a started marker, so a task runs at most once and any later
            // check sees true.
            if (cancelled.getAndSet(true))
                return; // 已经被cancel了，不会执行
            try {
                threadTag.set(key);
                execute();
            } finally {
                finish();
            }
        }

        private void finish() {
            if (name == null && key == null)
                return;
            threadTag.set(null);
            synchronized (TaskRunner.class) {
                getQueue().remove(this); // free from queue list
                if (key != null) {
                    Task next = dequeue(key);
                    if (next != null) {
                        // Example: a delay of 500 enqueued at time 1000 gives deadline 1500; if
                        // the previous same-key task ends at 1300 the wait becomes 200, and after
                        // 1500 it becomes 0.
                        if (next.delay != 0) // 需要延迟执行
                            next.delay = Math.max(0, next.deadline - System.currentTimeMillis()); // 更新需要等待的时间
                        enqueue(next);
                    }
                }
            }
        }
    }

    private TaskRunner() {
    }

    static List getQueue() {
        return queue;
    }

    /**
     * A delayed task needs a ScheduledExecutorService, otherwise IllegalArgumentException is
     * thrown; a plain Executor yields no Future.
     */
    private static Future<?> submit(Runnable task, long delay) {
        if (delay > 0) {
            if (currentExecutor instanceof ScheduledExecutorService)
                return ((ScheduledExecutorService) currentExecutor).schedule(task, delay, TimeUnit.MILLISECONDS);
            else
                throw new IllegalArgumentException("The executor set does not support scheduling");
        } else if (currentExecutor instanceof ExecutorService)
            return ((ExecutorService) currentExecutor).submit(task);
        else {
            currentExecutor.execute(task);
            return null;
        }
    }

    public static synchronized void enqueue(Task task) {
        Future<?> future = null;
        if (task.key == null || !hasPending(task.key)) {
            task.scheduled = true;
            future = submit(task, task.delay);
        }
        // A task whose run has already set the flag by this point is not recorded.
        if ((task.name != null || task.key != null) && !task.cancelled.get()) {
            task.future = future;
            queue.add(task);
        }
    }

    private static boolean hasPending(String key) {
        for (Task t : queue) {
            if (t.scheduled && key.equals(t.key))
                return true;
        }
        return false;
    }

    // 检查是否有相同key的任务在队列等待
    private static Task dequeue(String key) { // 需要在同步块中运行
        Task next = null;
        for (int i = 0, s = queue.size(); i < s; ++i) {
            Task t = queue.get(i);
            if (key.equals(t.key)) {
                next = queue.remove(i);
                break;
            }
        }
        return next;
    }
}
