// Stand-in for Facebook Audience Network's RewardedVideoAd (6.x API; not served here): no ad fills; each
// load ends in onError(ad, AdError.NO_FILL), delivered later on the main thread, so no reward is ever
// granted by the app alone. Test hooks, never called by the app: setFillForTest(true) makes loads fill;
// a shown ad then plays until the test calls completeForTest() (completed, then closed) or
// closeForTest() (closed before the end). All callbacks arrive on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {

    /** Stands for the round trip to the ad server before it answers. */
    private static final long LOAD_DELAY_MS = 500;

    private static boolean fillForTest = false;
    private static RewardedVideoAd showing;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public LoadConfigBuilder<RewardedVideoAdListener> buildLoadAdConfig() {
        return new LoadConfigBuilder<>();
    }

    public void loadAd(LoadAdConfig<RewardedVideoAdListener> config) {
        listener = config.listener;
        loadAd();
    }

    /**
     * Loads again, reporting to the listener of the last config.
     */
    public void loadAd() {
        loaded = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fillForTest) {
                    loaded = true;
                    if (listener != null) listener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    if (listener != null) listener.onError(RewardedVideoAd.this, AdError.NO_FILL);
                }
            }
        }, LOAD_DELAY_MS);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Opens a loaded ad; it then plays until a test completes or closes it. Returns whether an ad
     * was shown.
     */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        showing = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLoggingImpression(RewardedVideoAd.this);
            }
        });
        return true;
    }

    /**
     * Drops a loaded ad and any answer still on its way.
     */
    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
        if (showing == this) showing = null;
    }

    /** Test hook: while true, loads fill instead of failing. Tests set it back to false. */
    public static void setFillForTest(boolean fill) {
        fillForTest = fill;
    }

    /** Test hook: the ad on screen plays to its end and closes. */
    public static void completeForTest() {
        final RewardedVideoAd ad = takeShowing();
        ad.handler.post(new Runnable() {
            @Override
            public void run() {
                if (ad.listener == null) return;
                ad.listener.onRewardedVideoCompleted();
                ad.listener.onRewardedVideoClosed();
            }
        });
    }

    /** Test hook: the user closes the ad on screen before it ends. */
    public static void closeForTest() {
        final RewardedVideoAd ad = takeShowing();
        ad.handler.post(new Runnable() {
            @Override
            public void run() {
                if (ad.listener != null) ad.listener.onRewardedVideoClosed();
            }
        });
    }

    private static RewardedVideoAd takeShowing() {
        RewardedVideoAd ad = showing;
        // A hook called with no ad on screen, or a second time for one show, throws.
        if (ad == null) throw new IllegalStateException("No rewarded video ad is showing");
        showing = null;
        return ad;
    }
}
