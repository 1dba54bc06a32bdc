/*
 * Lazily creates one shared holder of two executors: a fixed pool of three threads for network
 * work, and an executor that posts each task to the main thread's message queue.
 */
package com.download.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the executors requests use: a pool for the network calls and the main thread for
 * callbacks.
 */
public class AppExecutors {

    private static AppExecutors instance;

    private final ExecutorSupplier executorSupplier = new ExecutorSupplier();

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public ExecutorSupplier getExecutorSupplier() {
        return executorSupplier;
    }

    public static class ExecutorSupplier {

        private static final int NETWORK_THREADS = 3;

        /**
         * At most three tasks run at once; later ones wait in the pool's queue in submission
         * order.
         */
        private final ExecutorService networkExecutor = Executors.newFixedThreadPool(NETWORK_THREADS);
        private final Executor callbackExecutor = new Executor() {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable command) {
                // The command runs later, never inline, even when execute is called on the main
                // thread.
                handler.post(command);
            }
        };

        public ExecutorService forNetworkTasks() {
            return networkExecutor;
        }

        public Executor forCallbacks() {
            return callbackExecutor;
        }
    }
}
