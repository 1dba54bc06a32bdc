// Stand-in for Facebook Audience Network's MediaView (6.x API; not served here): an empty RelativeLayout
// (the code sets its gravity), so the facebook_* layouts that name it inflate.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
