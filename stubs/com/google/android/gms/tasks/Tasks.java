// Stand-in for GMS Tasks' Tasks factory (Google Play services, not served here): makes finished tasks.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public final class Tasks {

    private Tasks() {
    }

    @NonNull
    public static <TResult> Task<TResult> forException(@NonNull Exception e) {
        return new Task<>(e);
    }
}
