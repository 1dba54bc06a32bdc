package ads;

/**
 * Events of one rewarded video request (RewardedVideoManager.show). The reward is granted only
 * through onVideoRewarded; closing early and failing to load never grant it.
 */
public interface AdStateListener {

    /** An ad finished loading; none of the callers needs this, so it does nothing by default. */
    default void onAdLoaded() {
    }

    /**
     * The video began playing; the reward is not granted yet.
     */
    void onVideoStarted();

    /** The video was watched to the end and then closed: grant the reward. */
    void onVideoRewarded();

    /**
     * Closed before the end, so no reward is granted.
     */
    void onVideoClosedWithoutReward();

    /** No ad could be loaded in time; nothing was shown. */
    void onAdFailed();
}
