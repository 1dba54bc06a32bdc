// Stand-in for Facebook Audience Network's NativeAd (6.x API; not served here): no ad ever fills; each
// load ends in onError(ad, AdError.NO_FILL), delivered later on the main thread. Unloaded, its assets
// are null as in the SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    /** Stands for the round trip to the ad server before it answers "no fill". */
    private static final long NO_FILL_DELAY_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public NativeAd(Context context, String placementId) {
    }

    public LoadConfigBuilder<NativeAdListener> buildLoadAdConfig() {
        return new LoadConfigBuilder<>();
    }

    public void loadAd(LoadAdConfig<NativeAdListener> config) {
        final NativeAdListener listener = config.listener;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        }, NO_FILL_DELAY_MS);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    /**
     * With no ad loaded there is nothing to register the views for.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    /**
     * Drops any answer still on its way.
     */
    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
