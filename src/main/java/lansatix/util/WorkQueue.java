package lansatix.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide work queue. Background tasks run one after another on a single worker thread and
 * report back on the main thread; plain work is posted to the main thread, now or after a delay.
 */
public class WorkQueue {

    private static final String TAG = "WorkQueue";

    private static WorkQueue instance;

    // One daemon worker, so tasks run in the order they were queued and never keep the process
    // alive on their own.
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized WorkQueue getInstance() {
        if (instance == null) {
            instance = new WorkQueue();
        }
        return instance;
    }

    private WorkQueue() {
    }

    /**
     * Runs doInBackground on the worker thread, then onPostExecute on the main thread. If
     * doInBackground throws, the error is logged and onCancelled runs on the main thread instead.
     */
    public void execute(final Callback callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean completed = false;
                try {
                    callback.doInBackground();
                    completed = true;
                } catch (RuntimeException e) {
                    Log.e(TAG, "background work failed", e);
                }
                final boolean done = completed;
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            callback.onPostExecute();
                        } else {
                            callback.onCancelled();
                        }
                    }
                });
            }
        });
    }

    /**
     * The worker itself, for a task that must run in order with the queued work.
     */
    public Executor getExecutor() {
        return worker;
    }

    /**
     * Main-thread work. It is always posted, so it runs after the caller's current step even when
     * the caller is already on the main thread.
     */
    public void post(final Work work) {
        mainHandler().post(toRunnable(work));
    }

    public void postDelayed(Work work, long delayMillis) {
        mainHandler().postDelayed(toRunnable(work), delayMillis);
    }

    // Looked up on every call rather than kept, so the queue always posts to the current main
    // looper (a test run may replace it).
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private static Runnable toRunnable(final Work work) {
        return new Runnable() {
            @Override
            public void run() {
                work.onWork();
            }
        };
    }

    /**
     * A piece of work with no result.
     */
    public interface Work {
        void onWork();
    }

    /**
     * A background task: doInBackground on the worker thread, then onPostExecute on the main
     * thread, or onCancelled there if the background step did not complete.
     */
    public interface Callback {
        void doInBackground();

        void onPostExecute();

        void onCancelled();
    }

    /**
     * Hands a result to its caller.
     */
    public interface WorkCallback<T> {
        void onWork(T result);
    }
}
