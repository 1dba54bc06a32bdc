// Stand-in for GMS Tasks' OnCompleteListener (Google Play services, not served here).
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public interface OnCompleteListener<TResult> {
    void onComplete(@NonNull Task<TResult> task);
}
