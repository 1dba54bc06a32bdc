// Stand-in for Facebook Audience Network's RewardedVideoAdListener (6.x API; not served here).
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
