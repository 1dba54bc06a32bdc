/*
 * Fills a caller's container with an Audience Network native ad. It prefers an ad from a preloaded
 * NativeAdsManager stack and otherwise requests a single NativeAd. Both paths inflate or reuse a
 * RelativeLayout on the work queue and bind the ad's text, media, icon and AdChoices views in
 * fillAdViews. Ads are stored by key so destroyAd can release them. The singleton's fields are
 * shared state: adsLoaded and nativeAdsManager decide which path showAd takes, placementIndex is
 * reused when showAd starts a preload, and a timeout task reports through the TimeoutListener when
 * neither path has loaded after five seconds.
 */
package bazooka.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lansatix.ThumbHeight;
import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.WorkQueue;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Support load/show Advanced Native Ads */
public class FacebookAdvancedManager {
    private final String tag = "FacebookAdvanced";
    /**
     * Created by getInstance and dropped by reset; the next getInstance after a reset builds a
     * fresh manager with empty state.
     */
    private static FacebookAdvancedManager instance;

    /**
     * Ads from either path, stored by caller key so destroyAd can release the one shown in a given
     * slot.
     */
    private HashMap<String, NativeAd> nativeAds = new HashMap<>();

    private NativeAdsManager nativeAdsManager;

    private boolean timedOut = false;

    private final int timeoutMillis = 5 * 1000; // 5s
    /**
     * While true, showAd schedules no timeout task; the task itself sets this back to false when
     * an ad has loaded.
     */
    private boolean timeoutSuppressed = false;
    private TimeoutListener timeoutListener;
    /**
     * True only between a stack's onAdsLoaded and any later onAdError. Together with a non-null
     * manager, it lets showAd take ads from the stack.
     */
    private boolean adsLoaded = false;
    /**
     * Passed as NativeAdsManager's third argument, the number of ads requested. It defaults to 2
     * and every preload overwrites it, so the preload that showAd starts reuses the last value.
     */
    private int placementIndex = 2;

    private FacebookAdvancedManager() {
        super();
        nativeAds = new HashMap<>();
        timedOut = false;
        timeoutSuppressed = false;
        timeoutListener = null;
    }

    public static FacebookAdvancedManager getInstance() {
        if (instance == null) {
            instance = new FacebookAdvancedManager();
            Logger.log("FacebookAdvanced", "Create new FacebookAdvanced");
        }
        return instance;
    }

    public static void reset() {
        instance = null;
    }

    public void preloadAds(final Activity activity, String idAds, int placementIndex) {
        preloadAdsWithListener(activity,idAds,placementIndex,null);
    }

    public void preloadAdsWithListener(final Activity activity, String idAds, int placementIndex,final PreloadListener listener) {
        // With no activity or no network the method returns without calling the listener, so a
        // caller waiting on it gets neither callback.
        if (activity == null || !DeviceUtils.isNetworkAvailable(activity)) return;

        this.placementIndex = placementIndex;

        Logger.info(tag, ">>> STARTING > loadFacebookStack :" + idAds + " > Index: " + placementIndex);

        // A new manager replaces any earlier one, and its callbacks then set adsLoaded.
        nativeAdsManager = new NativeAdsManager(activity, idAds, placementIndex);
                nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
                nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        adsLoaded = true;
                        if(listener!=null){
                            listener.onAdsLoaded();
                        }
                        Logger.info(tag, ">>> loadFacebookStack : onAdsLoaded ");
                    }

                    @Override
                    public void onAdError(AdError error) {
                        adsLoaded = false;
                        // Clearing the manager makes the next showAd request a single ad and start
                        // a new preload.
                        nativeAdsManager = null;
                        if(listener!=null){
                            listener.onAdsFailed();
                        }
                        Logger.info(tag, ">>> loadFacebookStack : onAdError ");
                    }
                });
    }

    public void showAd(final Activity activity, String placementId, final LinearLayout container, final RelativeLayout adView,
                       final ThumbHeight thumbHeight, final AdLoadListener adLoadListener, final NativeAdSlot nativeAdSlot, final String keyManager) {

        Logger.info(tag, "reloadAds: 72 >" + System.currentTimeMillis());

        // Stack path: it needs the loaded flag, a manager and at least one unique ad; otherwise a
        // single request is made below.
        if (adsLoaded && nativeAdsManager != null && nativeAdsManager.getUniqueNativeAdCount() != 0) {
            // Use an ad preloaded by the NativeAdsManager
            Logger.verbose(tag, ">>> FACEBOOK LOAD FIRST <<< ");
            final NativeAd nativeAd = nativeAdsManager.nextNativeAd();
            // Filling is posted to the work queue, so adLoadListener.onAdLoaded below fires before
            // the views are filled. The fill is skipped if the activity is finishing by the time
            // it runs.
            WorkQueue.getInstance().post(new WorkQueue.Work() {
                @Override
                public void onWork() {
                    if (activity == null || activity.isFinishing()) return;
                    Logger.verbose(tag, "FB LOAD FIRST > fill & show Ads " + System.currentTimeMillis());

                    LayoutInflater inflater = LayoutInflater.from(activity);
                    // HEIGHT_300DP uses the 300dp layout, and any other value, including null,
                    // uses the native layout. A supplied adView replaces inflation in both cases.
                    if (thumbHeight == ThumbHeight.HEIGHT_300DP) {
                        RelativeLayout layout = adView;
                        if (adView == null) {
                            layout = (RelativeLayout) inflater.inflate(R.layout.facebook_advanced_layout_300dp, container, false);
                        }
                        try {
                            fillAdViews(activity, nativeAd, thumbHeight, layout, container, nativeAdSlot);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                            com.privoza.analytics.AudioFileManager.logError(activity != null ? activity.getClass().getSimpleName() : "Activity: ", exception.getMessage());
                        }
                    } else {
                        RelativeLayout layout = adView;
                        if (adView == null) {
                            layout = (RelativeLayout) inflater.inflate(R.layout.facebook_advanced_layout_native, container, false);
                        }
                        try {
                            fillAdViews(activity, nativeAd, thumbHeight, layout, container, nativeAdSlot);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                                com.privoza.analytics.AudioFileManager.logError(activity != null ? activity.getClass().getSimpleName() : "Activity: ", exception.getMessage());
                        }
                    }

                }
            });

            if (adLoadListener != null) adLoadListener.onAdLoaded();

            // Stored under the key just like a single ad, so destroyAd also destroys ads taken
            // from the stack.
            if (keyManager != null && keyManager.length() > 0) nativeAds.put(keyManager, nativeAd);

            // Returning here skips the keyed single request, the preload and the timeout task,
            // which only the single-request path uses.
            return;
        }

        // Create a native ad request.
        final NativeAd nativeAd = new NativeAd(activity, placementId);

        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                String adFailureMessage = error.getErrorMessage();
                Logger.log(tag, "reloadAds onError = " + adFailureMessage + ";errorCode = " + error.getErrorCode());
                // Failure is reported to the caller, and the timeout task can still fire
                // afterwards because neither this ad nor the stack has loaded.
                if (adLoadListener != null) adLoadListener.onAdFailed(adFailureMessage);
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Logger.verbose(tag, ">> onMediaDownloaded");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdLoaded(final Ad ad) {
                Logger.verbose(tag, "onAdLoaded");
                WorkQueue.getInstance().post(new WorkQueue.Work() {
                    @Override
                    public void onWork() {
                        if (activity == null || activity.isFinishing()) return;
                        // Guards against filling with an ad object other than the one this call
                        // requested.
                        if (nativeAd != ad) return;
                        Logger.info(tag, "onAdLoaded > fill & show Ads " + System.currentTimeMillis());
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        if (thumbHeight == ThumbHeight.HEIGHT_300DP) {
                            RelativeLayout layout = adView;
                            if (adView == null) {
                                layout = (RelativeLayout) inflater.inflate(R.layout.facebook_advanced_layout_300dp, container, false);
                            }
                            try {
                                fillAdViews(activity, nativeAd, thumbHeight, layout, container, nativeAdSlot);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                com.privoza.analytics.AudioFileManager.logError(activity != null ? activity.getClass().getSimpleName() : "Activity: ", exception.getMessage());
                            }
                        } else {
                            RelativeLayout layout = adView;
                            if (adView == null) {
                                layout = (RelativeLayout) inflater.inflate(R.layout.facebook_advanced_layout_native, container, false);
                            }
                            try {
                                fillAdViews(activity, nativeAd, thumbHeight, layout, container, nativeAdSlot);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                com.privoza.analytics.AudioFileManager.logError(activity != null ? activity.getClass().getSimpleName() : "Activity: ", exception.getMessage());
                            }
                        }
                    }
                });
                // As on the stack path, the caller hears onAdLoaded before the posted fill has
                // run.
                if (adLoadListener != null) adLoadListener.onAdLoaded();
            }
        };

        // Set our listener, and start the ad request.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

        if (keyManager != null && keyManager.length() > 0) {
            // Stored before the load result is known, so destroyAd can release a request that is
            // still in flight.
            nativeAds.put(keyManager, nativeAd);
            Logger.info(tag, "Add keyManager = " + keyManager + " nativeAdHashMap.size = " + nativeAds.size());
        }

        // A single request also starts a preload when no stack exists, using placementId and the
        // last placementIndex, so later showAd calls can take the stack path.
        if (nativeAdsManager == null) {
            preloadAds(activity, placementId, placementIndex);
        }

        // After timeoutMillis, which is 5000 ms, the timeout counts only if this ad and the stack
        // are both still unloaded. The listener field is read when the task runs, so a listener
        // set after this call still receives it.
        if (!timeoutSuppressed) WorkQueue.getInstance().postDelayed(new WorkQueue.Work() {
            @Override
            public void onWork() {
                if (!nativeAd.isAdLoaded() && !adsLoaded) {
                    timedOut = true;
                    if (timeoutListener != null) timeoutListener.onTimeout();
                    Logger.log(tag, "Facebook time out");
                } else
                    timeoutSuppressed = false;
            }
        }, timeoutMillis);
    }

    /**
     * Binds one ad into adView and makes adView the container's only child. Every view looked up
     * by id, apart from the optional AdChoices container and media view, must exist, or a
     * NullPointerException escapes to the caller's catch.
     */
    private void fillAdViews(final Activity activity, final NativeAd ad, final ThumbHeight thumbHeight, final RelativeLayout adView, final LinearLayout container,final NativeAdSlot nativeAdSlot)
            throws NullPointerException {
        if (adView == null) return;

        // Unregistering first frees the ad from any views it was bound to before, because it is
        // registered again below.
        ad.unregisterView();
        container.removeAllViews();

        // If adView still has a parent, addView throws IllegalStateException; the view is then
        // detached and added again. If no parent is found, the view is not added.
        try {
            container.addView(adView);
        } catch (IllegalStateException e) {
            ViewParent p = adView.getParent();
            if (p != null) {
                Logger.info(tag, "FACEBOOK: Fill Data: has Parent ");
                ((ViewGroup) p).removeView(adView);
                container.addView(adView);
            }
        }

        // The AdChoices icon is added only when the layout has a container for it. It goes in as
        // the first child, with native_ad_container serving as the NativeAdLayout.
        if (adView.findViewById(R.id.ad_choices_container) != null) {
            LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
            NativeAdLayout nativeAdLayout = (NativeAdLayout) adView.findViewById(R.id.native_ad_container);
            AdOptionsView adOptionsView = new AdOptionsView(activity, ad, nativeAdLayout);
            adOptionsView.setSingleIcon(true);

            adOptionsView.setIconColor(DeviceUtils.getColor(activity, R.color.color_text_sponsored_facebook));
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
        }
        MediaView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);

        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);

        MediaView nativeAdMedia = null;
        if (adView.findViewById(R.id.native_ad_media) != null) {
            nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        }

        // A layout without a media view gets one created in code, 140dp high and centred. It is
        // placed in linear_root_media if that exists, and otherwise appended to adView.
        if (nativeAdMedia == null) {
            Logger.info(tag, ">>>>>> nativeAdMedia is NULL");
            nativeAdMedia = new MediaView(activity);
            nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) DeviceUtils.dpToPx(140f, activity)));
            nativeAdMedia.setId(R.id.native_ad_media);
            nativeAdMedia.setGravity(Gravity.CENTER);
            if (adView.findViewById(R.id.linear_root_media) != null) {
                LinearLayout root = (LinearLayout) adView.findViewById(R.id.linear_root_media);
                root.removeAllViews();
                root.addView(nativeAdMedia);
            } else {
                adView.addView(nativeAdMedia);
            }

        }

        // The height is forced to 140dp, converted to pixels, even for a media view that came from
        // the layout.
        nativeAdMedia.getLayoutParams().height = (int) DeviceUtils.dpToPx(140f, activity);
        nativeAdMedia.setVisibility(View.VISIBLE);

        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);

        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);

        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        TextView sponsoredLabel = adView.findViewById(R.id.sponsored_label);

        // Set the Text.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        nativeAdBody.setText(ad.getAdBodyText());
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the call-to-action button is registered as clickable, along with the views passed
        // directly below.
        clickableViews.add(nativeAdCallToAction);

        // Register the CTA button to listen for clicks.
        ad.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews);

        // Tags each bound view with the ad component it displays.
        NativeAdBase.NativeComponentTag.tagView(nativeAdIcon, NativeAdBase.NativeComponentTag.AD_ICON);
        NativeAdBase.NativeComponentTag.tagView(nativeAdTitle, NativeAdBase.NativeComponentTag.AD_TITLE);
        NativeAdBase.NativeComponentTag.tagView(nativeAdBody, NativeAdBase.NativeComponentTag.AD_BODY);
        NativeAdBase.NativeComponentTag.tagView(nativeAdSocialContext, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
        NativeAdBase.NativeComponentTag.tagView(nativeAdCallToAction, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);

        Logger.info(tag, "Fill Data: DONE");
    }

    /**
     * Destroy ad and remove from keyManager from HashMap.
     */
    public void destroyAd(String keyManager) {
        NativeAd nativeAd = nativeAds.get(keyManager);
        if (nativeAd != null) {
            // Removed from the map before it is destroyed; an unknown key does nothing.
            nativeAds.remove(keyManager);
            nativeAd.unregisterView();
            nativeAd.destroy();
            Logger.verbose(tag, "destroy keyManager = " + keyManager + " \t nativeAdHashMap.size = " + nativeAds.size());
        }
    }

    public void setTimeoutListener(TimeoutListener timeoutListener) {
        this.timeoutListener = timeoutListener;
    }
}
