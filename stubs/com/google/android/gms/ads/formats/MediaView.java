// Stand-in for Google Mobile Ads' native MediaView (pre-v20 API; not served here): an empty FrameLayout,
// so the admob_* layouts that name it inflate.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
