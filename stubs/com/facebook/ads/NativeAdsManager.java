// Stand-in for Facebook Audience Network's NativeAdsManager (6.x API; not served here): the pool never
// fills; each loadAds ends in onAdError(AdError.NO_FILL), delivered later on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    /** Stands for the round trip to the ad server before it answers "no fill". */
    private static final long NO_FILL_DELAY_MS = 500;

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The listener is read when the answer arrives, so one set right after loadAds still hears it.
     */
    public void loadAds(NativeAdBase.MediaCacheFlag mediaCacheFlag) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onAdError(AdError.NO_FILL);
            }
        }, NO_FILL_DELAY_MS);
    }

    public int getUniqueNativeAdCount() {
        return 0;
    }

    /**
     * Null when the pool holds no ad, which is always.
     */
    public NativeAd nextNativeAd() {
        return null;
    }
}
