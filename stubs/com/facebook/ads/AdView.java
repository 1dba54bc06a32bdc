// Stand-in for Facebook Audience Network's banner AdView (6.x API; not served here): an empty view; each
// load ends in onError(ad, AdError.NO_FILL), delivered later on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {

    /** Stands for the round trip to the ad server before it answers "no fill". */
    private static final long NO_FILL_DELAY_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    public LoadConfigBuilder<AdListener> buildLoadAdConfig() {
        return new LoadConfigBuilder<>();
    }

    public void loadAd(LoadAdConfig<AdListener> config) {
        final AdListener listener = config.listener;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(AdView.this, AdError.NO_FILL);
            }
        }, NO_FILL_DELAY_MS);
    }

    /**
     * Drops any answer still on its way.
     */
    @Override
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
