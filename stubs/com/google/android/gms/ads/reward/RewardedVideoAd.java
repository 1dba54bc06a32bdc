// Stand-in for Google Mobile Ads' RewardedVideoAd (pre-v20 API; not served here): no ad fills; each load
// ends in onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL), delivered later on the main thread, so no
// reward is ever granted by the app alone. Test hooks, never called by the app: setFillForTest(true)
// makes loads fill; a shown ad then plays until the test calls completeForTest() (reward, then close)
// or closeForTest() (close without reward). All callbacks arrive on the main thread.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * A class with a public constructor here, unlike the SDK's, which is an interface obtained from
 * MobileAds.getRewardedVideoAdInstance.
 */
public class RewardedVideoAd {

    /** Stands for the round trip to the ad server before it answers. */
    private static final long LOAD_DELAY_MS = 500;

    private static boolean fillForTest = false;
    private static RewardedVideoAd showing;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    /**
     * Made by MobileAds.getRewardedVideoAdInstance.
     */
    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * adUnitId and adRequest are ignored; the SDK sends both to the ad server.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        loaded = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fillForTest) {
                    loaded = true;
                    if (listener != null) listener.onRewardedVideoAdLoaded();
                } else {
                    if (listener != null) listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        }, LOAD_DELAY_MS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Opens a loaded ad; it then plays until a test completes or closes it. Without a loaded ad
     * nothing happens.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        showing = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                    listener.onRewardedVideoStarted();
                }
            }
        });
    }

    /**
     * Drops a loaded ad and any answer still on its way.
     */
    public void destroy(Context context) {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
        if (showing == this) showing = null;
    }

    /** Test hook: while true, loads fill instead of failing. Tests set it back to false. */
    public static void setFillForTest(boolean fill) {
        fillForTest = fill;
    }

    /** Test hook: the ad on screen plays to its end, grants its reward and closes. */
    public static void completeForTest() {
        final RewardedVideoAd ad = takeShowing();
        ad.handler.post(new Runnable() {
            @Override
            public void run() {
                if (ad.listener == null) return;
                ad.listener.onRewardedVideoCompleted();
                ad.listener.onRewarded(new RewardItem() {
                });
                ad.listener.onRewardedVideoAdClosed();
            }
        });
    }

    /** Test hook: the user closes the ad on screen before it ends; no reward. */
    public static void closeForTest() {
        final RewardedVideoAd ad = takeShowing();
        ad.handler.post(new Runnable() {
            @Override
            public void run() {
                if (ad.listener != null) ad.listener.onRewardedVideoAdClosed();
            }
        });
    }

    private static RewardedVideoAd takeShowing() {
        RewardedVideoAd ad = showing;
        if (ad == null) throw new IllegalStateException("No rewarded video ad is showing");
        showing = null;
        return ad;
    }
}
