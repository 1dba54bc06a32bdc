/*
 * Runs a one-shot timeout: start posts the task to run after 3000 ms on a Handler bound to the
 * calling thread's looper, and cancel removes it. Calling start again cancels any pending task
 * first, so at most one task is pending.
 */
package com.privoza.analytics;

import android.os.Handler;

import lansatix.util.Logger;

public class UiHandler {

    private long timeoutMillis = 3000;
    private Handler handler;
    private Runnable timeoutTask;

    public static UiHandler create() {
        return new UiHandler();
    }

    private UiHandler() {
    }

    public void start(Runnable timeoutTask) {
        // Drop any pending task before scheduling a new one.
        if (handler != null || this.timeoutTask != null) cancel();

        this.timeoutTask = timeoutTask;
        handler = new Handler();
        handler.postDelayed(this.timeoutTask, timeoutMillis);
    }

    public void cancel() {
        Logger.log("TimeoutUtils", "Remove CallBack");

        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }

        // Both fields are cleared even when nothing was pending, so start's check sees an idle
        // state afterwards.
        handler = null;
        timeoutTask = null;
    }
}
