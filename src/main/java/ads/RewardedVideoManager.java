/*
 * Keeps one shared manager that loads and shows a rewarded video from Facebook Audience Network or
 * AdMob, loading Facebook first unless preferAdmob was called. init stores the activity and ids,
 * and load or show starts a request. Each SDK listener updates the shared state, reports to the
 * AdStateListener and, after a close or a failure, calls reloadAds, which gives up after two
 * retries without a success. show plays whichever ad is ready, or sets showWhenLoaded and starts
 * an eight-second timer that falls back from Facebook to AdMob. onDestroy tears down both ads and
 * drops the singleton, so the next getInstance returns a fresh manager that needs init again.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;

import lansatix.util.Logger;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class RewardedVideoManager {

	private enum AdProvider { NONE, ADMOB, FACEBOOK }
	/**
	 * An immutable snapshot that setState replaces whole; loaded turns true when a load request
	 * begins and false when it succeeds or AdMob fails, so it marks a request in flight, and
	 * provider names the SDK last asked.
	 */
	private static class AdState {
		private boolean loaded = false;
		private AdProvider provider;

		AdState(boolean loaded, AdProvider provider) {
			this.loaded = loaded;
			this.provider = provider;
		}
		public static AdState of(boolean loaded, AdProvider provider) {
			return new AdState(loaded, provider);
		}
		public boolean getLoaded() { return loaded; }
		public AdProvider getProvider() { return provider; }
	}


	private String admobAdUnitId;
	private String facebookPlacementId;
	private boolean testMode = false;
	/**
	 * Counts reload attempts since the last successful load; reloadAds stops everything once it
	 * reaches 2.
	 */
	private int retryCount = 0;
	/**
	 * Set when show finds no ready ad so the next successful load shows at once; cleared by that
	 * show, an AdMob failure, the AdMob timeout or stopAndReset.
	 */
	private boolean showWhenLoaded = false;
	private boolean destroyed = false;
	private boolean preferAdmob = false;
	private AdState state = AdState.of(false, AdProvider.NONE);


	private static RewardedVideoManager instance;
	private AdStateListener listener;

	private CountDownTimer timer;
	private RewardedVideoAd admobAd;
	private com.facebook.ads.RewardedVideoAd facebookAd;

	private Activity activity;

	private RewardedVideoManager() {
	}

	/**
	 * After onDestroy sets instance to null, the next call returns a new object with default
	 * fields, so init must run again before loading.
	 */
	public static RewardedVideoManager getInstance() {
		if (instance == null)
			instance = new RewardedVideoManager();
		return instance;
	}

	private void setState(boolean val, AdProvider provider) {
		state = AdState.of(val, provider);
	}

	/**
	 * Only stores configuration and resets retries; nothing loads until load or show is called. It
	 * returns this so preferAdmob can be chained.
	 */
	public RewardedVideoManager init(Activity mActivity, String admobId, String facebookId, boolean isDebug) {
		Logger.log("ManagerRewardedVideoAd", "Ad Init");
		retryCount = 0;
		testMode = isDebug;
		activity = mActivity;
		admobAdUnitId = admobId;
		facebookPlacementId = facebookId;
		return this;
	}


	public RewardedVideoManager preferAdmob() {
		preferAdmob = true;
		return this;
	}

	public void load() {
		loadIfNeeded();
	}

	/// QUẢN LÝ LOAD == CHỐNG LOAD SPAM LIÊN TIẾP
	private void loadIfNeeded() {
		if (facebookAd == null // trường hợp một lần đầu tiên (ko có FBads) hoặc trường hợp stop
				|| (!isFacebookLoaded() && !state.getLoaded()) // chưa loaded và cũng không đang load
				|| destroyed // người dùng đã onDestroy rồi mới cho RELOAD
		) {
			// Only the preferred SDK is asked here; a Facebook error switches to AdMob inside its
			// listener, while AdMob failures go through reloadAds.
			if (preferAdmob)
				loadAdmob();
			else
				loadFacebook();
		}
	}

	private void loadFacebook() {
		// Without an activity no SDK object can be built, so all state is cleared instead,
		// including the listener.
		if (activity == null) { stopAndReset(); return; }
		Logger.log("ManagerRewardedVideoAd", "starting loadVideoFacebook() ...");

		destroyed = false;
		// From here until onAdLoaded, show and loadIfNeeded see a request in flight.
		setState(true, AdProvider.FACEBOOK);

		// In test mode a fixed placement string is used in place of the configured id.
		String id = testMode ? "YOUR_PLACEMENT_ID" : facebookPlacementId;
		facebookAd = new com.facebook.ads.RewardedVideoAd(activity, id);

		RewardedVideoAdListener adListener = new RewardedVideoAdListener() {

			private boolean videoCompleted = false;
			@Override
			public void onRewardedVideoCompleted() {
				Logger.log("ManagerRewardedVideoAd", "Facebook : onRewardedVideoCompleted Video DONE >>>");
				videoCompleted = true;
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				Logger.log("ManagerRewardedVideoAd", "Facebook : onLoggingImpression Start Video >>>");
				// Facebook reports the start at the impression, so onVideoStarted is sent from
				// here rather than from an open callback.
				if (listener != null)
					listener.onVideoStarted();
			}

			@Override
			public void onRewardedVideoClosed() {
				Logger.log("ManagerRewardedVideoAd", "Facebook : onRewardedVideoClosed >>>");
				// Reward is decided at close time, so a user who closes before completion gets
				// onVideoClosedWithoutReward. The listener is reused by the reload, so the flag is
				// cleared here or the next video would be rewarded without being watched.
				if(videoCompleted)
				{ videoCompleted = false; if (listener != null) listener.onVideoRewarded(); }
				else
				{ if (listener != null) listener.onVideoClosedWithoutReward(); }
				reloadAds();
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				if (adError != null) {
					Logger.log("ManagerRewardedVideoAd", "Facebook : Failed onError: " + adError.getErrorMessage() + "; code = " + adError.getErrorCode());
				}
				// Any Facebook error switches straight to AdMob without incrementing retryCount.
				loadAdmob();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Clears the in-flight flag but keeps FACEBOOK as the provider, and a success
				// restores the full retry budget.
				setState(false, AdProvider.FACEBOOK);
				retryCount = 0;
				Logger.log("ManagerRewardedVideoAd", "Facebook : onAdLoaded >> READY FOR SHOW ADS");
				if (listener != null)
					listener.onAdLoaded();
				// The ad is shown once for the waiting show call and the flag is cleared, so a
				// later reload does not show an ad unasked.
				if (showWhenLoaded) {
					showWhenLoaded = false;
					if (facebookAd != null && facebookAd.isAdLoaded()) {
						Logger.log("ManagerRewardedVideoAd", "Facbook: FORCE SHOW ADS");
						facebookAd.show();
					}
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				Logger.log("ManagerRewardedVideoAd", "onAdClicked");
			}

		};
		// Loading is asynchronous; the listener callbacks arrive later through the load config.
		facebookAd.loadAd(facebookAd.buildLoadAdConfig().withAdListener(adListener).build());
	}

	private void loadAdmob() {
		if (activity == null) { stopAndReset(); return; }
		Logger.log("ManagerRewardedVideoAd", "starting loadVideoAdmob() ...");

		setState(true, AdProvider.ADMOB);

		// The SDK's rewarded video object for this activity gets a new listener on every load.
		admobAd = MobileAds.getRewardedVideoAdInstance(activity);
		admobAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
			private boolean videoCompleted = false;

			@Override
			public void onRewardedVideoAdLoaded() {
				Logger.log("ManagerRewardedVideoAd", "Admob : onAdLoaded >> READY FOR SHOW ADS");
				setState(false, AdProvider.ADMOB);
				retryCount = 0;
				if (listener != null)
					listener.onAdLoaded();
				if (showWhenLoaded) {
					showWhenLoaded = false;
					if (admobAd != null && admobAd.isLoaded()) {
						Logger.log("ManagerRewardedVideoAd", "Admob: FORCE SHOW ADS");
						admobAd.show();
					}
				}
			}

			@Override
			public void onRewardedVideoAdOpened() {
				Logger.log("ManagerRewardedVideoAd", "Admob Opened");
				// Cleared at open so a reward from an earlier showing is not carried into this
				// one.
				videoCompleted = false;
				if (listener != null)
					listener.onVideoStarted();
			}

			@Override
			public void onRewardedVideoStarted() {
				Logger.log("ManagerRewardedVideoAd", "Admob Started");
				videoCompleted = false;
			}

			@Override
			public void onRewardedVideoAdClosed() {
				Logger.log("ManagerRewardedVideoAd", "Admob Closed");
				if(videoCompleted)
				{ if (listener != null) listener.onVideoRewarded(); }
				else
				{ if (listener != null) listener.onVideoClosedWithoutReward(); }
				reloadAds();
			}

			@Override
			public void onRewarded(RewardItem rewardItem) {
				// Either this or onRewardedVideoCompleted marks the video as earned; the close
				// callback then chooses reward or no reward.
				videoCompleted = true;
				Logger.log("ManagerRewardedVideoAd", "Ad Rewarded");
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
				Logger.log("ManagerRewardedVideoAd", "Admob Left Application");
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int i) {
				// With the provider set to NONE, neither the stale-object check in show nor the
				// timer's AdMob timeout branch matches afterwards.
				setState(false, AdProvider.NONE);
				Logger.log("ManagerRewardedVideoAd", "Admob return Failed()");
				// onAdFailed goes out only when a caller is waiting to show; background load
				// failures pass silently into reloadAds.
				if (listener != null && showWhenLoaded)
					listener.onAdFailed();
				showWhenLoaded = false;
				reloadAds();
			}

			@Override
			public void onRewardedVideoCompleted() {
				Logger.log("ManagerRewardedVideoAd", "Ad onRewardedVideoCompleted");
				videoCompleted = true;
			}
		});

		// A plain request with no extras; the unit id is passed with loadAd.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		AdRequest interstitialRequest = adRequestBuilder.build();

		admobAd.loadAd(admobAdUnitId, interstitialRequest);
	}

	private void stopAndReset() {
		Logger.log("ManagerRewardedVideoAd", "stopReloadAndLoopAds");
		// Both SDK objects are destroyed before being nulled; the listener is cleared as well, so
		// callbacks stop until show sets a new one.
		destroyFacebookAd();
		destroyAdmobAd();
		retryCount = 0;
		admobAd = null;
		facebookAd = null;
		listener = null;
		showWhenLoaded = false;
		setState(false, AdProvider.NONE);
	}

	private void reloadAds() {
		Logger.log("ManagerRewardedVideoAd", "call RELOAD ADS() ");

		// After two reload attempts without a successful load, everything is torn down
		// instead of retrying forever; retryCount returns to 0 on any successful load.
		if (retryCount >= 2) {
			stopAndReset();
			return;
		}

		// With preferAdmob set, a reload happens only when no AdMob ad is ready and no request is
		// in flight.
		if (preferAdmob) {
			// load luôn ko cần timeout
			if (!isAdmobLoaded() && !state.getLoaded()) {
				retryCount++;
				destroyAdmobAd();
				loadAdmob();
			}
		} else {
			// Example: from 0, the first reload makes retryCount 1; Facebook errors into AdMob,
			// AdMob fails and calls back here, making it 2; if that cycle fails too, the next call
			// sees 2 and stops everything.
			if (!isFacebookLoaded()) {
				// Both the Facebook and the AdMob path count retries.
				retryCount++;
				try {
					Logger.log("ManagerRewardedVideoAd", "start Reload Facebook");
					// load luôn ko cần timeout
					destroyFacebookAd();
					// The old ad object is destroyed first and a new one is created and loaded; if
					// that throws IllegalStateException, AdMob is loaded instead.
					loadFacebook();
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
					Logger.log("ManagerRewardedVideoAd", "start Reload AdMob");
					destroyAdmobAd();
					// load luôn ko cần timeout
					loadAdmob();
				}
				Logger.log("ManagerRewardedVideoAd", "RELOAD ADS: " + retryCount);
			} else {
				if (facebookAd == null)
					loadIfNeeded();
			}
		}
	}

	/**
	 * The listener is stored first so callbacks from an ad shown now or later reach this caller;
	 * Facebook wins when both ads are ready.
	 */
	public void show(AdStateListener listener) {
		this.listener = listener;
		if (facebookAd != null && facebookAd.isAdLoaded()) {
			facebookAd.show();
		} else if (admobAd != null && admobAd.isLoaded()) {
			admobAd.show();
		} else {
			// The timer starts before any reload so that a stalled request is still caught after
			// eight seconds.
			startTimer();
			showWhenLoaded = true;

			if (!state.getLoaded()) {
				Logger.log("ManagerRewardedVideoAd", "showRewardedVideo > RELOAD");
				// A show the user asks for gets a fresh retry budget.
				retryCount = 0;
				loadIfNeeded();
			}
			// nếu destroyed rồi thì stop and reset và reload
			else if ((state.getProvider() == AdProvider.FACEBOOK && facebookAd == null) ||
					(state.getProvider() == AdProvider.ADMOB && admobAd == null)) {
				// The state claims a request for a provider whose ad object is null, so everything
				// is cleared and loading starts again.
				stopAndReset();
				loadIfNeeded();
			}

		}
	}

	public void onDestroy(Context context) {
		destroyed = true;
		// Both ads are destroyed before cancelTimerAndClear runs, because destroyAdmobAd needs the
		// activity that method nulls.
		destroyFacebookAd();
		destroyAdmobAd();
		cancelTimerAndClear();
		Logger.log("ManagerRewardedVideoAd", "Ad onDestroy");
	}


	/**
	 * Returns every field to a cold state, preferAdmob included, and drops the singleton reference
	 * so getInstance builds a new manager.
	 */
	private void cancelTimerAndClear() {
		preferAdmob = false;
		retryCount = 0;
		activity = null;
		admobAd = null;
		facebookAd = null;
		listener = null;
		// set state không loading và loadProvider là NONE
		state = AdState.of(false, AdProvider.NONE);

		// sau mỗi lần destroy là đã clear hoàn toàn
		instance = null;
	}

	/**
	 * True when either SDK holds a loaded ad; the show timer uses it to stop waiting.
	 */
	public boolean isAdReady() {
		if (facebookAd != null && facebookAd.isAdLoaded()) {
			return true;
		}
		if(admobAd != null && admobAd.isLoaded()) {
			return true;
		}
		return false;
	}

	/**
	 * True before init and after onDestroy.
	 */
	public boolean isDetached(){
		return activity == null;
	}

	private boolean isFacebookLoaded(){
		return facebookAd != null && facebookAd.isAdLoaded();
	}

	private boolean isAdmobLoaded(){
		return admobAd != null && admobAd.isLoaded();
	}

	private void destroyFacebookAd(){
		if (facebookAd != null) {
			facebookAd.destroy();
		}
	}

	private void destroyAdmobAd(){
		// AdMob's destroy needs a context, so without an activity the object is left as it is.
		if (admobAd != null && activity != null) {
			admobAd.destroy(activity);
		}
	}


	private void startTimer() {
		cancelTimer();
		// Waits up to 8000 ms, checking every 500 ms; a ready ad ends the wait because onAdLoaded
		// already handles showing it.
		timer = new CountDownTimer(8000, 500) {
			public void onTick(long millisUntilFinished) {
				if (isAdReady()) {
					cancelTimer();
				} else {
					Logger.log("ManagerRewardedVideoAd", "onTick");
				}
			}

			public void onFinish() {
				// On a Facebook timeout the ad is destroyed and a new eight-second timer guards
				// the AdMob load, so a waiting show can last about 16 seconds in total.
				if (state.getProvider() == AdProvider.FACEBOOK) {
					if (!isFacebookLoaded()) {
						Logger.log("ManagerRewardedVideoAd", "TIMER STICK: TIMEOUT => STOP FB && START LOAD ADMOB");
						destroyFacebookAd();
						startTimer();
						loadAdmob();
					}
				} else if (state.getProvider() == AdProvider.ADMOB) {
					if (!isAdmobLoaded()) {
						// Only a caller still waiting hears it; a load failure may already have
						// reported onAdFailed for this show.
						if (listener != null && showWhenLoaded) {
							Logger.log("ManagerRewardedVideoAd", "TIMER STICK: TIMEOUT => STOP LOADED");
							showWhenLoaded = false;
							listener.onAdFailed();
						}
					}
				}
			}
		}.start();
	}

	private void cancelTimer() {
		Logger.log("ManagerRewardedVideoAd", "killTimer() ...");
		// The timer is cancelled but not nulled, so the field keeps the old object until
		// startTimer replaces it.
		if (timer != null) {
			timer.cancel();
		}
	}

}
