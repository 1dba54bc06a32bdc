// Stand-in for Facebook Audience Network's AdOptionsView (6.x API; not served here): the AdChoices icon
// row, left empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    private boolean singleIcon = false;
    private int iconColor;

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setSingleIcon(boolean singleIcon) {
        this.singleIcon = singleIcon;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }
}
