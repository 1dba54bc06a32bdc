// Stand-in for Facebook Audience Network's InterstitialAd (6.x API; not served here): no ad ever fills;
// each load ends in onError(ad, AdError.NO_FILL), delivered later on the main thread, and show() finds
// nothing to show.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    /** Stands for the round trip to the ad server before it answers "no fill". */
    private static final long NO_FILL_DELAY_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public InterstitialAd(Context context, String placementId) {
    }

    public LoadConfigBuilder<InterstitialAdListener> buildLoadAdConfig() {
        return new LoadConfigBuilder<>();
    }

    public void loadAd(LoadAdConfig<InterstitialAdListener> config) {
        final InterstitialAdListener listener = config.listener;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        }, NO_FILL_DELAY_MS);
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Returns whether an ad was shown: never, as none is loaded.
     */
    public boolean show() {
        return false;
    }

    /**
     * Drops any answer still on its way.
     */
    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
