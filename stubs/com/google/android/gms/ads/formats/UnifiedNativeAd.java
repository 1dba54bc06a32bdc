// Stand-in for Google Mobile Ads' UnifiedNativeAd (pre-v20 API; not served here): the ad's assets as
// the code reads them. Abstract as in the SDK; the stand-in loader never delivers one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }

    /** An image asset of the ad (NativeAd.Image in the SDK). */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract String getStore();

    public abstract String getAdvertiser();

    public abstract Double getStarRating();

    public abstract String getBody();

    public abstract void destroy();
}
