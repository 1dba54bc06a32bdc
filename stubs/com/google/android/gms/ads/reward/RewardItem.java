// Stand-in for Google Mobile Ads' RewardItem (pre-v20 API; not served here): the reward handed to
// onRewarded; the code reads nothing from it.
package com.google.android.gms.ads.reward;

/**
 * Unlike the SDK's, this declares no getType or getAmount.
 */
public interface RewardItem {
}
