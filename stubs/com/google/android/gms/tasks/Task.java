// Stand-in for GMS Tasks' Task (Google Play services, not served here): an already finished task
// whose completion listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Task<TResult> {

    private final Exception exception;

    Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    @Nullable
    public Exception getException() {
        return exception;
    }

    /**
     * The task has already finished, so the listener is posted straight to the main thread.
     */
    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    /**
     * The activity is ignored, unlike GMS Tasks, which removes the listener when that activity
     * stops.
     */
    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull Activity activity, @NonNull OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
