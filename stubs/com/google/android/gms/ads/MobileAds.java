// Stand-in for Google Mobile Ads' MobileAds (pre-v20 API; not served here): contacts no server; the
// rewarded video ad it hands out never fills unless a test asks it to (see reward.RewardedVideoAd).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // Nothing to start: no ad server is contacted.
    }

    /**
     * Like the SDK, one rewarded video ad serves the whole process.
     */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
