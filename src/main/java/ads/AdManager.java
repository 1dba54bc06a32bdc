/*
 * Routes interstitial, native and banner ad requests between AdMob and Facebook through one
 * process-wide instance. Each public load method checks its enable flags and the network, then
 * hands callLoadAd an AdLoadStrategy. callLoadAd reads the stored Advertisement to pick Facebook
 * only, AdMob only, or one network with the other as a single fallback. Native and banner results
 * reach callers through AdHandler: load(network) on success, destroy when a native request's last
 * network fails, and show when nothing is requested. Interstitials are loaded ahead of time and
 * displayed later, when setAdListener is called. setKeys must come before any load, because every
 * load path reads keys.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import bazooka.ads.AdLoadListener;
import bazooka.ads.FacebookAdManager;
import bazooka.ads.FacebookAdvancedManager;
import bazooka.ads.NativeAdSlot;
import bazooka.ads.PreloadListener;
import bazooka.ads.TimeoutListener;
import bazooka.admob.AdMobManager;
import bazooka.admob.AppInstallOptions;
import bazooka.admob.NativeAdCallback;
import bazooka.admob.NativeAdManager;

import lansatix.CardHeight;
import lansatix.ThumbHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.DeviceUtils;
import lansatix.util.Logger;

import com.privoza.networklibs.core.model.Advertisement;
import com.facebook.ads.AdSettings;
import com.facebook.ads.internal.settings.AdInternalSettings;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdManager {

    /**
     * Shared instance, created lazily by getInstance and set back to null by releaseAds.
     */
    private static AdManager instance;

    private final String logTag = "AdManager";
    /**
     * Master switch checked by each load path and by showInterstitialAd; when false, nothing is
     * requested from either network.
     */
    private boolean adsEnabled = true;
    /**
     * Starts true, but the Facebook SDK test settings are only pushed by applyTestMode, which runs
     * from setTestMode(true) or a direct call.
     */
    private boolean testMode = true;
    /**
     * Checked by loadInterstitialAd, which then loads nothing, and by showInterstitialAd, which
     * then just calls adListener.show.
     */
    private boolean interstitialEnabled = true;
    /**
     * When false, loadBannerAd calls the caller's show and requests no banner.
     */
    private boolean bannerEnabled = true;
    /**
     * When false, loadNativeAdWithFallback calls the caller's show and requests no native ad.
     */
    private boolean nativeEnabled = true;
    private boolean featureEnabled = true;
    /**
     * Remote settings that steer callLoadAd: which networks are on, whether the type-first rule
     * applies, a country value and the Facebook target list. Null means Facebook first with AdMob
     * as fallback.
     */
    private Advertisement advertisement = null;

    /**
     * Each success callback sets one of the two interstitial flags and clears the other, so at
     * most one network is ever marked ready. showInterstitialAd checks this one first.
     */
    private boolean interstitialAdmobLoaded = false;

    /**
     * Set by the Facebook interstitial callbacks; showInterstitialAd reads it only when the AdMob
     * flag is false.
     */
    private boolean interstitialFacebookLoaded = false;

    /**
     * Ad unit keys for both networks. callLoadAd does nothing while this is null, so setKeys must
     * run before any load.
     */
    private KeyAdParameter keys;
    private RelativeLayout layoutOne;
    private RelativeLayout layoutTwo;
    private RelativeLayout layoutThree;

    private UnifiedNativeAdView nativeAdFirst;
    private UnifiedNativeAdView nativeAdSecond;
    private UnifiedNativeAdView nativeAdThird;
    /**
     * Handler for the current interstitial. It gets show when there is nothing to display or the
     * ad is closed, and pause when a Facebook interstitial is displayed.
     */
    private AdHandler adListener = null;

    /**
     * Creates the instance on the first call, and again after releaseAds. A new instance starts
     * with no keys and no advertisement, so both must be set again.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
            Logger.log("AdManager", "Create new AdManager");
        }

        return instance;
    }

    private AdManager() {

        testMode = true;
        interstitialEnabled = true;
        bannerEnabled = true;
        nativeEnabled = true;
        featureEnabled = true;
        interstitialAdmobLoaded = false;
        interstitialFacebookLoaded = false;
        adListener = null;
        advertisement = null;

        // The timeout listener is registered once per instance. releaseAds calls
        // FacebookAdvancedManager.reset and drops this instance, and the next getInstance
        // registers a fresh listener.
        FacebookAdvancedManager.getInstance().setTimeoutListener(new TimeoutListener() {
            @Override
            public void onTimeout() {
                // Acts only when AdMob is already enabled. It clears the Facebook flag and sets
                // type-first, so callLoadAd, seeing AdMob without Facebook, takes loadAdmobOnly.
                // With a null advertisement or AdMob off, only the log line runs.
                if (advertisement != null && advertisement.isAdMob()) {
                    advertisement.setAdMob(true);
                    advertisement.setFacebook(false);
                    advertisement.setTypeAdFirst(true);
                }
                Logger.log(logTag, "Facebook is TIMEOUT, set AdMob is FIRST PRIORITY");
            }
        });
    }

    /**
     * Starts a Facebook advanced-ad preload with the advanced key, passing max and listener
     * straight through. It does nothing while keys is null. Unlike the load methods, it does not
     * check adsEnabled, the network state or advertisement.
     */
    public void showFacebookAdWithListener(Activity activity, int max, PreloadListener listener) {
        if (getKeyAdParameter() != null) {
            FacebookAdvancedManager
                    .getInstance()
                    .preloadAdsWithListener(activity, getKeyAdParameter().getFacebookKeys().getAdvancedKey(), max,
                            listener);
        }
    }

    /**
     * Same preload as showFacebookAdWithListener, but without a listener.
     */
    public void showFacebookAd(Activity activity, int max) {
        if (getKeyAdParameter() != null) {
            FacebookAdvancedManager
                    .getInstance()
                    .preloadAds(activity, getKeyAdParameter().getFacebookKeys().getAdvancedKey(), max);
        }
    }

    /**
     * Preloads AdMob native ads with the AdMob advanced key. It also skips the enable flags and
     * the network check, and does nothing while keys is null.
     */
    public void showAdmobAd(Context activity, int max) {
        if (getKeyAdParameter() != null) {
            NativeAdManager.getInstance().preloadAds(activity, getKeyAdParameter().getAdmobKeys().getAdvancedKey(), max);
        }
    }

    public void setNativeAdFirst(UnifiedNativeAdView nativeView) {
        this.nativeAdFirst = nativeView;
    }

    public UnifiedNativeAdView getNativeAdSecond() {
        return nativeAdSecond;
    }

    public void setNativeAdSecond(UnifiedNativeAdView nativeAdSecond) {
        this.nativeAdSecond = nativeAdSecond;
    }

    public void setNativeAdThird(UnifiedNativeAdView nativeAdThird) {
        this.nativeAdThird = nativeAdThird;
    }

    public void setLayoutOne(RelativeLayout layoutOne) {
        this.layoutOne = layoutOne;
    }

    public RelativeLayout getLayoutTwo() {
        return layoutTwo;
    }

    public void setLayoutTwo(RelativeLayout layoutTwo) {
        this.layoutTwo = layoutTwo;
    }

    public void setLayoutThree(RelativeLayout layoutThree) {
        this.layoutThree = layoutThree;
    }

    /**
     * Resets the shared Facebook advanced and AdMob native managers, destroys the AdMob manager
     * and drops the singleton. Keys, advertisement, adListener and the loaded flags go with it, so
     * callers must call setKeys again before loading.
     */
    public static void releaseAds() {
        FacebookAdvancedManager.reset();
        NativeAdManager.reset();
        AdMobManager.destroyInstance();
        instance = null;
    }

    /**
     * Calls at most one AdLoadStrategy method, chosen from advertisement. With keys null or ads
     * disabled it returns at once. If both network flags are false, no branch matches. In those
     * cases the strategy never runs, so no listener is called.
     */
    private void callLoadAd(AdLoadStrategy strategy) {
        if (keys == null) {
            return;
        }

        if (!adsEnabled) {
            return;
        }
        // Without remote settings, Facebook is tried first and AdMob is the fallback.
        if (advertisement == null) {
            Logger.log(logTag, "CallLoadAd: \t advertisement = null, First load Facebook, fail load AdMob");
            strategy.loadFacebookThenAdmob();
        } else {
            boolean adMob = advertisement.isAdMob();
            boolean isFacebook = advertisement.isFacebook();

            // Both networks are on: type-first decides the order, and under type-first the country
            // list can reverse it.
            if (adMob && isFacebook) {
                boolean isFirstPriority = advertisement.isTypeAdFirst();

                if (isFirstPriority) {
                    Logger.log(logTag, "CallLoadAd: \t  isTypeAdFirst = true");
                    // A country found in the Facebook target list puts AdMob first. Example:
                    // getLocal "VN" with list "US,VN" matches, so loadAdmobThenFacebook runs. A
                    // country missing from the list, or an empty list, gives Facebook first.
                    boolean isContainTargetFacebookCountry = containsTargetCountry(advertisement.getLocal(), splitCountryList(advertisement.getListCountryFacebookTarget()));

                    if (isContainTargetFacebookCountry) {
                        Logger.log(logTag, "CallLoadAd: \t  Load AdMob if fail load Facebook. isContainTargetFacebookCountry = true");
                        strategy.loadAdmobThenFacebook();
                    } else {
                        Logger.log(logTag, "CallLoadAd: \t  Load Facebook if fail load AdMob");
                        strategy.loadFacebookThenAdmob();
                    }
                } else {
                    Logger.log(logTag, "CallLoadAd: \t  isTypeAdFirst = false, Load AdMob if fail load Facebook");
                    strategy.loadAdmobThenFacebook();
                }
            } else {
                // Exactly one network is on; if neither is, nothing is loaded.
                if (isFacebook) {
                    Logger.log(logTag, "CallLoadAd: \t  Load only Facebook");
                    strategy.loadFacebookOnly();
                } else if (adMob) {
                    Logger.log(logTag, "CallLoadAd: \t  Load only AdMob");
                    strategy.loadAdmobOnly();
                }
            }
        }
    }

    /**
     * One method per load order that callLoadAd can choose. Each ad format supplies its own
     * implementation, so all formats share the same ordering rule.
     */
    private interface AdLoadStrategy {
        void loadFacebookOnly();
        void loadAdmobOnly();
        void loadAdmobThenFacebook();
        void loadFacebookThenAdmob();
    }

    /**
     * Load Full Ad
     */
    public void loadInterstitialAd(final Activity activity) {
        Logger.log(logTag, "Start load initInterstitialAd");
        if (!adsEnabled) {
            return;
        }

        // Returns here without calling adListener; the caller hears about interstitials only
        // later, through showInterstitialAd.
        if (!interstitialEnabled || !DeviceUtils.isNetworkAvailable(activity)) {
            Logger.log(logTag, "isShowFull = false or network not connect : Stop load initInterstitialAd");
            return;
        }

        // Maps each order onto an interstitial loader. Fallbacks go one step only, because the
        // fallback loaders have no fallback of their own.
        callLoadAd(new AdLoadStrategy() {
            @Override
            public void loadFacebookOnly() {
                loadFacebookInterstitialAd(activity);
            }

            @Override
            public void loadAdmobOnly() {
                loadAdmobInterstitialOnly(activity);
            }

            @Override
            public void loadAdmobThenFacebook() {
                loadAdmobInterstitialAd(activity);
            }

            @Override
            public void loadFacebookThenAdmob() {
                loadFacebookThenAdmobInterstitial(activity);
            }
        });
    }

    /**
     * AdMob-first interstitial load. On failure it falls back once to loadFacebookInterstitialAd,
     * whose error handler clears both loaded flags. It reads keys directly, so keys must be set
     * first; calls through callLoadAd already guarantee that.
     */
    public void loadAdmobInterstitialAd(Activity activity) {
        Logger.log(logTag, "Start load initInterstitialAd ADMOB");
        if (!adsEnabled) {
            return;
        }

        AdMobManager.getInstance().setInterstitialListener(new AdMobManager.InterstitialAdListener() {
            @Override
            public void onFailedToLoad() {
                Logger.log(logTag, "Start load initInterstitialAd ADMOB > Failed > Load FACEBOOK");
                loadFacebookInterstitialAd(activity);
            }

            @Override
            public void onLoaded() {
                Logger.log(logTag, "Start load initInterstitialAd ADMOB > LOADED");
                interstitialFacebookLoaded = false;
                interstitialAdmobLoaded = true;
            }

            // AdMob open and leave events are ignored, so adListener.pause is only sent for
            // Facebook interstitials.
            @Override
            public void onOpened() {

            }

            @Override
            public void onLeftApplication() {

            }

            // Closing the ad hands control back to the caller through show.
            @Override
            public void onClosed() {
                if (adListener != null) {
                    adListener.show();
                }
            }
        });
        AdMobManager.getInstance().loadInterstitial(activity, keys.getAdmobKeys().getFullKey());
    }

    /**
     * Facebook interstitial with no fallback. Used for the Facebook-only order and as the second
     * step after an AdMob failure.
     */
    private void loadFacebookInterstitialAd(final Activity activity) {
        Logger.log(logTag, "Start load initInterstitialAd Facebook");
        if (!adsEnabled) {
            return;
        }

        FacebookAdManager.getInstance().setCallback(new FacebookAdManager.AdCallback() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLoaded() {
                interstitialFacebookLoaded = true;
                interstitialAdmobLoaded = false;
                Logger.log(logTag, "Load initInterstitialAd Facebook done");
            }

            @Override
            public void onAdError() {
                // Clearing both flags makes a later showInterstitialAd go straight to
                // adListener.show.
                interstitialFacebookLoaded = false;
                interstitialAdmobLoaded = false;
                Logger.log(logTag, "Load initInterstitialAd Facebook Error");
            }

            @Override
            public void onInterstitialDismissed() {
                if (adListener != null) {
                    adListener.show();
                }
                Logger.log(logTag, "Close initInterstitialAd Facebook");
            }

            // The caller gets pause when the ad appears and show when it is dismissed.
            @Override
            public void onInterstitialDisplayed() {
                if (adListener != null) {
                    adListener.pause();
                }
            }

        });
        FacebookAdManager.getInstance().loadInterstitial(activity, keys.getFacebookKeys().getFullKey());
    }

    /**
     * Tries Facebook first; on error it calls loadAdmobInterstitialOnly, which clears both flags
     * if AdMob fails too. The Facebook error itself leaves the flags untouched, so any earlier
     * value stays until AdMob answers.
     */
    private void loadFacebookThenAdmobInterstitial(final Activity activity) {
        Logger.log(logTag, "Start load initInterstitialAd Facebook if fail then load initInterstitialAd AdMob");

        if (!adsEnabled) {
            return;
        }

        FacebookAdManager.getInstance().setCallback(new FacebookAdManager.AdCallback() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdLoaded() {
                interstitialFacebookLoaded = true;
                interstitialAdmobLoaded = false;
                Logger.log(logTag, "Load initInterstitialAd Facebook done");
            }

            @Override
            public void onAdError() {
                Logger.log(logTag, "Load initInterstitialAd Facebook Error");
                loadAdmobInterstitialOnly(activity);
            }

            @Override
            public void onInterstitialDismissed() {
                if (adListener != null) {
                    adListener.show();
                }
                Logger.log(logTag, "Close initInterstitialAd Facebook");
            }

            @Override
            public void onInterstitialDisplayed() {
                if (adListener != null) {
                    adListener.pause();
                }
            }
        });
        FacebookAdManager.getInstance().loadInterstitial(activity, keys.getFacebookKeys().getFullKey());
    }

    /**
     * AdMob interstitial with no fallback; a failure clears both flags.
     */
    private void loadAdmobInterstitialOnly(final Activity activity) {
        Logger.log(logTag, "Start load initInterstitialAd AdMob");
        if (!adsEnabled) {
            return;
        }

        AdMobManager.getInstance().setInterstitialListener(new AdMobManager.InterstitialAdListener() {
            @Override
            public void onFailedToLoad() {

                interstitialFacebookLoaded = false;
                interstitialAdmobLoaded = false;
                Logger.log(logTag, "Load initInterstitialAd AdMob Error");
            }

            @Override
            public void onLoaded() {
                interstitialFacebookLoaded = false;
                interstitialAdmobLoaded = true;
                Logger.log(logTag, "Load initInterstitialAd AdMob done");
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onLeftApplication() {

            }

            @Override
            public void onClosed() {
                if (adListener != null) {
                    adListener.show();
                }
                Logger.log(logTag, "Close initInterstitialAd AdMob");
            }

        });

        AdMobManager.getInstance().loadInterstitial(activity, keys.getAdmobKeys().getFullKey());
    }

    /**
     * Shows whichever interstitial is marked loaded, preferring AdMob. In every other case it
     * calls adListener.show at once so the caller can continue. Example: AdMob flag false and
     * Facebook flag true shows Facebook; both false just calls show.
     */
    private void showInterstitialAd() {
        if (!adsEnabled || !interstitialEnabled) {
            if (adListener != null) {
                adListener.show();
            }
            return;
        }
        Logger.log(logTag, "Show InterstitialAd: \t  Call Show Full showInterstitialAdMob = " + interstitialAdmobLoaded + " showInterstitialFacebook = " + interstitialFacebookLoaded);
        if (interstitialAdmobLoaded) {
            Logger.log(logTag, "Show InterstitialAd: \t  Show Full AdMob");
            AdMobManager.getInstance().showInterstitial();
        } else if (interstitialFacebookLoaded) {
            Logger.log(logTag, "Show InterstitialAd: \t  Show Full Facebook");
            FacebookAdManager.getInstance().showInterstitial();
        } else {
            if (adListener != null) {
                adListener.show();
            }
        }
    }

    /**
     * Storing the handler also triggers showInterstitialAd, so this call is how a preloaded
     * interstitial is displayed. With null, the ad is still shown if one is loaded, but no one is
     * told when it closes.
     */
    public void setAdListener(AdHandler adListener) {
        this.adListener = adListener;
        showInterstitialAd();
    }

    /**
     * Compares local against each entry with exact, case-sensitive equals. A null or empty local,
     * or a null or empty list, returns false.
     */
    private boolean containsTargetCountry(String local, String[] listCountryFacebookTarget) {
        if (!TextUtils.isEmpty(local)) {

            if (listCountryFacebookTarget != null && listCountryFacebookTarget.length > 0) {
                for (String country : listCountryFacebookTarget) {
                    if (country.equals(local)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Splits on commas without trimming: "US,VN" gives ["US","VN"], but "US, VN" gives ["US","
     * VN"], and " VN" never matches. Null or empty input returns null, which containsTargetCountry
     * treats as no match.
     */
    private String[] splitCountryList(String listCountryFacebookTarget) {
        if (!TextUtils.isEmpty(listCountryFacebookTarget)) {
            return listCountryFacebookTarget.split(",");
        }
        return null;
    }

    /**
     * Load Native Ad
     */
    public void loadNativeAd(Activity activity, LinearLayout adContainer,
                             UnifiedNativeAdView unifiedNativeAdView,
                             RelativeLayout facebookLayout,
                             ThumbHeight thumbHeight, AdHandler listener, String debugTAG) {
        loadNativeAdWithFallback(activity, adContainer, unifiedNativeAdView,
                facebookLayout, thumbHeight, null, null, listener, debugTAG);
    }

    /**
     * Also passes null for both ad views; only the container, the height and the handler reach the
     * network managers.
     */
    public void loadNativeAdWithoutViews(Activity activity, LinearLayout adContainer,
                             ThumbHeight thumbHeight, AdHandler listener, String debugTAG) {
        loadNativeAdWithFallback(activity, adContainer, null, null, thumbHeight,
                                    null, null, listener, debugTAG);
    }

    /**
     * The listener gets load with the network that filled the container, or destroy when the last
     * network tried fails. It gets show here when ads, native ads or the network are unavailable.
     * If callLoadAd finds no keys, or no network enabled, the listener hears nothing.
     */
    public void loadNativeAdWithFallback(final Activity activity, final LinearLayout adContainer,
                                         final UnifiedNativeAdView view,
                                         final RelativeLayout facebookLayout,
                                         final ThumbHeight thumbHeight, final AppInstallOptions options, final NativeAdSlot slot,
                                         final AdHandler listener, final String debugTAG) {
        if (!adsEnabled || !nativeEnabled || !DeviceUtils.isNetworkAvailable(activity)) {
            if (listener != null) {
                listener.show();
            }
            return;
        }
        // Facebook paths get facebookLayout and slot; AdMob paths get view and options. Neither
        // network is given the other's arguments.
        callLoadAd(new AdLoadStrategy() {
            @Override
            public void loadFacebookOnly() {
                loadFacebookNative(activity, adContainer, facebookLayout, thumbHeight, slot, listener, debugTAG);
            }

            @Override
            public void loadAdmobOnly() {
                loadAdmobNative(activity, adContainer, view, thumbHeight, options, listener, debugTAG);
            }

            @Override
            public void loadAdmobThenFacebook() {
                loadAdmobNativeThenFacebook(activity, adContainer, view, facebookLayout, thumbHeight, options, slot, listener, debugTAG);
            }

            @Override
            public void loadFacebookThenAdmob() {
                loadFacebookNativeThenAdmob(activity, adContainer, view, facebookLayout, thumbHeight, options, slot, listener, debugTAG);
            }
        });
    }

    /**
     * AdMob is only asked from inside Facebook's failure callback, so the two requests for
     * adContainer run one after the other, never together. Returning early while ads are off sends
     * no callback.
     */
    private void loadFacebookNativeThenAdmob(final Activity activity, final LinearLayout adContainer,
                                             final UnifiedNativeAdView view, final RelativeLayout facebookLayout,
                                             final ThumbHeight thumbHeight, final AppInstallOptions options, final NativeAdSlot slot,
                                             final AdHandler listener, final String debugTAG) {
        //Load FB, if fail load AdMob
        if (!adsEnabled) {
            return;
        }
        Logger.log(logTag, "LOAD_FACEBOOK_FAIL_LOAD_ADMOB \t Start load Facebook if fail then load AdMob");

        FacebookAdvancedManager.getInstance().showAd(activity, keys.getFacebookKeys().getAdvancedKey(),
                adContainer, facebookLayout, thumbHeight, new AdLoadListener() {
            @Override
            public void onAdFailed(String messageError) {
                Logger.log(logTag, "LOAD_FACEBOOK_FAIL_LOAD_ADMOB \t Load Facebook fail, start load AdMob");

                NativeAdManager.getInstance().loadAdView(activity,
                        keys.getAdmobKeys().getAdvancedKey(), thumbHeight,
                        adContainer, view, new NativeAdCallback() {
                            @Override
                            public void onAdReady() {
                                if (listener != null) {
                                    listener.load(AdNetwork.ADMOB);
                                }
                            }

                            @Override
                            public void onAdFailed(String messageError) {
                                Logger.log(logTag, "LOAD_FACEBOOK_FAIL_LOAD_ADMOB \t Load AdMob fail messageError = " + messageError);
                                if (listener != null) {
                                    listener.destroy();
                                }
                            }
                        }, options, debugTAG);
            }

            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.load(AdNetwork.FACEBOOK);
                }
            }
        }, slot, debugTAG);
    }

    /**
     * Mirror of loadFacebookNativeThenAdmob: Facebook is requested only after AdMob reports
     * failure, and destroy reaches the listener only when both have failed.
     */
    private void loadAdmobNativeThenFacebook(final Activity activity, final LinearLayout adContainer,
                                             final UnifiedNativeAdView view, final RelativeLayout facebookLayout,
                                             final ThumbHeight thumbHeight, final AppInstallOptions options, final NativeAdSlot slot,
                                             final AdHandler listener, final String debugTAG) {
        if (!adsEnabled) {
            return;
        }

        //Load AdMob, if fail load Facebook
        NativeAdManager.getInstance().loadAdView(activity, keys.getAdmobKeys().getAdvancedKey(), thumbHeight, adContainer, view,
                new NativeAdCallback() {
                    @Override
                    public void onAdReady() {
                        if (listener != null) {
                            listener.load(AdNetwork.ADMOB);
                        }
                    }

                    @Override
                    public void onAdFailed(String messageError) {
                        FacebookAdvancedManager.getInstance().showAd(activity,
                                keys.getFacebookKeys().getAdvancedKey(), adContainer, facebookLayout,
                                thumbHeight, new AdLoadListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        if (listener != null) {
                                            listener.load(AdNetwork.FACEBOOK);
                                        }
                                    }

                                    @Override
                                    public void onAdFailed(String messageError) {
                                        if (listener != null) {
                                            listener.destroy();
                                        }
                                    }
                                }, slot, debugTAG);
                    }
                }, options, debugTAG);
    }

    /**
     * Single-network native load with no fallback: success sends load(FACEBOOK) and failure sends
     * destroy.
     */
    private void loadFacebookNative(final Activity activity, final LinearLayout adContainer,
                                    final RelativeLayout facebookLayout, final ThumbHeight thumbHeight,
                                    final NativeAdSlot slot, final AdHandler listener, final String debugTAG) {
        if (!adsEnabled) {
            return;
        }
        FacebookAdvancedManager.getInstance().showAd(activity, keys.getFacebookKeys().getAdvancedKey(),
                adContainer, facebookLayout, thumbHeight, new AdLoadListener() {
                    @Override
                    public void onAdFailed(String messageError) {
                        if (listener != null) {
                            listener.destroy();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        if (listener != null) {
                            listener.load(AdNetwork.FACEBOOK);
                        }
                    }
                }, slot, debugTAG);
    }

    /**
     * Single-network native load with no fallback: success sends load(ADMOB) and failure sends
     * destroy.
     */
    private void loadAdmobNative(final Activity activity, final LinearLayout adContainer,
                                 final UnifiedNativeAdView view, final ThumbHeight thumbHeight,
                                 final AppInstallOptions options, final AdHandler listener, final String debugTAG) {
        if (!adsEnabled) {
            return;
        }

        NativeAdManager.getInstance().loadAdView(activity, keys.getAdmobKeys().getAdvancedKey(), thumbHeight, adContainer, view,
                new NativeAdCallback() {
                    @Override
                    public void onAdReady() {
                        if (listener != null) {
                            listener.load(AdNetwork.ADMOB);
                        }
                    }

                    @Override
                    public void onAdFailed(String messageError) {
                        if (listener != null) {
                            listener.destroy();
                        }
                    }
                }, options, debugTAG);
    }

    /**
     * Load Banner Ad
     */
    public void loadBanner(Activity activity, LinearLayout banner, AdHandler listener, String debugTAG) {
        loadBannerAd(activity, banner, null, listener, debugTAG);
    }

    /**
     * Same gate as native ads: when ads, banners or the network are unavailable, it calls
     * listener.show and stops.
     */
    public void loadBannerAd(Activity activity, LinearLayout banner, CardHeight height, AdHandler listener, String debugTAG) {
        Logger.log(logTag, "Start create banner");

        if (!adsEnabled || !bannerEnabled || !DeviceUtils.isNetworkAvailable(activity)) {
            if (listener != null) {
                listener.show();
            }
            Logger.log(logTag, "isShowBanner = false or network not connect. Stop create banner");
            return;
        }

        callLoadAd(new AdLoadStrategy() {
            @Override
            public void loadFacebookOnly() {
                FacebookAdManager.getInstance().loadBanner(activity, keys.getFacebookKeys().getBannerKey(),
                        banner, height, listener, debugTAG);
            }

            @Override
            public void loadAdmobOnly() {
                AdMobManager.getInstance().loadBanner(activity, keys.getAdmobKeys().getBannerKey(),
                        banner, height, listener, debugTAG);
            }

            // The first network gets a wrapper handler. load is forwarded, show is dropped, and
            // destroy is treated as that network's failure. That starts the Facebook banner in the
            // same container with the caller's own listener, so later callbacks come straight from
            // the Facebook manager.
            @Override
            public void loadAdmobThenFacebook() {
                AdMobManager.getInstance().loadBanner(activity, keys.getAdmobKeys().getBannerKey(),
                        banner, height, new AdHandler() {
                    @Override
                    public void show() {
                    }

                    @Override
                    public void load(AdNetwork network) {
                        if (listener != null) {
                            listener.load(network);
                        }
                    }

                    @Override
                    public void destroy() {
                        FacebookAdManager.getInstance().loadBanner(activity, keys.getFacebookKeys().getBannerKey(),
                                banner, height, listener, debugTAG);
                    }
                }, debugTAG);
            }

            // Mirror of the AdMob-first wrapper: a Facebook destroy starts the AdMob banner with
            // the caller's listener.
            @Override
            public void loadFacebookThenAdmob() {
                FacebookAdManager.getInstance().loadBanner(activity, keys.getFacebookKeys().getBannerKey(),
                        banner, height, new AdHandler() {
                    @Override
                    public void show() {
                    }

                    @Override
                    public void load(AdNetwork network) {
                        if (listener != null) {
                            listener.load(network);
                        }
                    }

                    @Override
                    public void destroy() {
                        AdMobManager.getInstance().loadBanner(activity, keys.getAdmobKeys().getBannerKey(),
                                banner, height, listener, debugTAG);
                    }
                }, debugTAG);
            }
        });
    }

    /**
     * Destroys the native, advanced, AdMob and Facebook banner ads registered under debugTAG.
     */
    public void destroyAds(String debugTAG) {
        NativeAdManager.getInstance().destroyAd(debugTAG);
        FacebookAdvancedManager.getInstance().destroyAd(debugTAG);
        AdMobManager.getInstance().destroyAd(debugTAG);
        FacebookAdManager.getInstance().destroyBanner(debugTAG);
    }

    /**
     * Stored by reference, so the Facebook timeout handler's setter calls change this same object.
     * callLoadAd rereads it on every load, so changes take effect on the next request.
     */
    public void setAdvertisement(Advertisement advertisement) {
        this.advertisement = advertisement;
    }

    public KeyAdParameter getKeyAdParameter() {
        return keys;
    }

    /**
     * Must be set before any load; without keys, callLoadAd returns and no strategy runs.
     */
    public void setKeys(KeyAdParameter keys) {
        this.keys = keys;
    }

    public  boolean isTestMode() {
        return testMode;
    }

    /**
     * Only true pushes settings: it calls applyTestMode and sets the default test ad type. False
     * just stores the flag and leaves any SDK test settings applied earlier as they are.
     */
    public  void setTestMode(boolean isTestMode) {
        this.testMode = isTestMode;
        if (testMode) {
            applyTestMode();
            setTestAdTypeDefault();
        }
    }

    /**
     * Copies testMode into the Facebook SDK's internal settings and, when true, registers two
     * fixed test device identifiers.
     */
    public void applyTestMode() {
        AdInternalSettings.setTestMode(testMode);

        if (testMode) {
            AdInternalSettings.addTestDevice("9FC27AF4D9575D212019F2C4FE428893");
            AdInternalSettings.addTestDevice("9FDDFFF68221C2A158057706190D74D8");
        }
    }

    public void setTestAdTypeDefault() {
        AdSettings.setTestAdType(AdSettings.TestAdType.DEFAULT);
    }

    public void setInterstitialEnabled(boolean interstitialEnabled) {
        this.interstitialEnabled = interstitialEnabled;
    }

    public void setBannerEnabled(boolean bannerEnabled) {
        this.bannerEnabled = bannerEnabled;
    }

    public void setNativeEnabled(boolean nativeEnabled) {
        this.nativeEnabled = nativeEnabled;
    }

    public boolean isFeatureEnabled() {
        return featureEnabled;
    }

    public void setFeatureEnabled(boolean featureEnabled) {
        this.featureEnabled = featureEnabled;
    }

    /**
     * True after a Facebook interstitial loaded, until a later AdMob success or a clearing failure
     * callback resets it.
     */
    public boolean isInterstitialFacebookLoaded() {
        return interstitialFacebookLoaded;
    }
}
