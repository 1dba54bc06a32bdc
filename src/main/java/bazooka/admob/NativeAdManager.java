/*
 * Loads Google Mobile Ads unified native ads and binds them into one of two layouts: a 100dp
 * variant without media and a 300dp variant with a media view. One shared instance keeps a stack
 * of prefetched ads filled by preloadAds. Each display request first pops a prefetched ad and
 * falls back to a one-off AdLoader request when the stack is empty. A null adLoader field signals
 * that the stack needs refilling, and both request paths then call preloadAds with the last batch
 * size. Ads shown under a non-empty key stay in a map until destroyAd releases them.
 */
package bazooka.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import lansatix.ThumbHeight;
import lansatix.util.DeviceUtils;
import lansatix.util.Logger;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NativeAdManager {

    /**
     * Created on the first getInstance call and discarded by reset.
     */
    private static NativeAdManager instance = null;

    private final String logTag = "AdMobAdvanced";

    /**
     * Passed to every VideoOptions built here, so video in preloaded and one-off ads starts muted;
     * nothing in this class sets it to anything but true.
     */
    private boolean startMuted = true;

    private NativeAdManager() {
        startMuted = true;
        adsByKey = new HashMap<>();
    }

    public static NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }

        return instance;
    }

    /**
     * After this, the next getInstance call builds a new manager whose stack and key map start
     * empty, and the old instance's ads are no longer reachable through getInstance.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Ads currently shown, keyed by the caller's keyManager string so destroyAd can release them
     * later; only non-empty keys are stored, and a repeated key replaces the earlier entry.
     */
    private HashMap<String, UnifiedNativeAd> adsByKey = new HashMap<>();
    /**
     * Loader of the current prefetch batch. Null means no batch was started, the last one ended in
     * failure, or the stack has run low; both request methods call preloadAds when they see null.
     */
    private AdLoader adLoader = null;
    /**
     * Stops preloadAds from starting a second batch. It is cleared when the first ad of a batch
     * arrives or when a failure leaves the batch loader idle.
     */
    private boolean loading = false;
    /**
     * Prefetched ads waiting to be shown, taken last-in first-out by popAdFromStack.
     */
    private List<UnifiedNativeAd> adStack = new ArrayList<>();
    /**
     * Batch size reused for automatic refills; it starts at 2 and each preloadAds call overwrites
     * it with its count.
     */
    private int adCount = 2;

    /**
     * Dispatches on the requested thumbnail height; any other ThumbHeight value, or null, does
     * nothing and no callback fires. When adView is null, the request method inflates the default
     * layout for that height.
     */
    public void loadAdView(Activity activity, String adUnitId, ThumbHeight thumbHeight, LinearLayout adContainer, UnifiedNativeAdView adView, NativeAdCallback nativeAdCallback, AppInstallOptions options, String keyManager) {
        if (thumbHeight == ThumbHeight.HEIGHT_100DP) {
            requestAppInstall100dp(activity, adUnitId, adContainer, adView, nativeAdCallback, options, keyManager);
        } else if (thumbHeight == ThumbHeight.HEIGHT_300DP) {
            requestAppInstall300dp(activity, adUnitId, adContainer, adView, nativeAdCallback, options, keyManager);
        }
    }

    /**
     * Starts one AdLoader batch that asks for count ads and pushes each arrival onto adStack.
     * Example: preloadAds(ctx, id, 3) sets adCount to 3 and requests three ads, and every later
     * automatic refill also asks for three.
     */
    public void preloadAds(Context context, String adUnitId, int count) {
        // A batch is already marked as loading, so this call is ignored, including its count.
        if (loading) {
            return;
        }
        loading = true;
        adCount = count;

        Logger.log(logTag, "Starting loadAdmobFirst Count: " + count);

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, adUnitId);

        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Cleared on the first arrival, so another preload may begin while the rest of
                // this batch is still arriving.
                loading = false;
                adStack.add(unifiedNativeAd);
                Logger.log(logTag, "loadAdmobFirst Loaded >  ADD TO STACK: " + adStack.size());
            }
        });

        adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // While the batch loader still has requests in flight, one failure changes no
                // state, and later ads in the batch can still land on the stack.
                if (adLoader != null && adLoader.isLoading()) {
                    Logger.warn(logTag, "loadAdmobFirst load FAILED -- COntinued ...");
                } else {
                    // The batch ended in failure; clearing both fields lets the next display
                    // request start a fresh preload.
                    loading = false;
                    adLoader = null;
                    Logger.warn(logTag, "loadAdmobFirst load FAILED");
                }

            }
        });

        // The same options are built for the one-off requests: video starts muted, multiple images
        // are requested and the AdChoices icon goes in the top right corner.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(startMuted)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setMediaAspectRatio(3)
                .setRequestMultipleImages(true)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build();

        adLoaderBuilder.withNativeAdOptions(adOptions);

        // Stored before loadAds is called, so popAdFromStack, the request methods and the failure
        // listener all see this batch's loader.
        adLoader = adLoaderBuilder.build();

        AdRequest adRequest = new AdRequest.Builder().build();

        adLoader.loadAds(adRequest, count);
    }

    /**
     * Removes and returns the most recently added ad, or null when the stack is empty. When a pop
     * leaves zero or one ad, adLoader is set to null so the caller starts a refill. Example: stack
     * [A, B, C] pops C and keeps the loader; the next pop returns B, leaves one ad and nulls
     * adLoader, so preloadAds runs.
     */
    private synchronized UnifiedNativeAd popAdFromStack() {
        UnifiedNativeAd ad = null;
        if (adStack != null) {
            ad = (adStack.size() != 0) ? adStack.get(adStack.size() - 1) : null;
            if (ad != null) {
                adStack.remove(adStack.size() - 1);
                if (adStack.isEmpty() || adStack.size() == 1) {
                    Logger.log(logTag, "ALL ADS from Stack is less, set [AdLoader] NULL for RELOAD ADS FIRST");
                    adLoader = null;
                }
            }
        }
        return ad;
    }

    // region APP INSTALL 300DP

    private void requestAppInstall300dp(Activity activity, String adUnitId, LinearLayout adContainer, UnifiedNativeAdView adView, NativeAdCallback nativeAdCallback, AppInstallOptions appInstallOptions, String keyManager) {
        // Shows one ad in the 300dp layout inside adContainer, using a prefetched ad when one is
        // available and otherwise a one-off network request.
        Logger.log(logTag, ">> requestAdAppInstall300dp");

        // A caller-supplied view keeps its own styling: the caller's options object is zeroed in
        // place, so fillAppInstall300dp applies none of it and its values are also gone for later
        // calls. Only a view inflated from the default layout gets the option overrides.
        if (adView != null) {
            if (appInstallOptions != null) {
                appInstallOptions.reset();
                Logger.log(logTag, "Don't use appInstallOptions > Use custom layout instead of default");
            }
        } else {
            adView = (UnifiedNativeAdView) LayoutInflater.from(activity).inflate(R.layout.admob_ad_app_install_300dp, null);
        }

        if (adView == null) {
            return;
        }

        // The listener below runs later and needs an effectively final copy of the possibly
        // reassigned adView.
        final UnifiedNativeAdView finalAdView = adView;

        // A prefetched ad is preferred; only an empty stack makes this method fire a request of
        // its own.
        UnifiedNativeAd ad = popAdFromStack();
        if (ad != null) {
            Logger.log(logTag, ">> LOAD ADMOB FROM STACK <<");

            // A View can have only one parent, and Android's addView throws if the child is still
            // attached, so the view is detached from any earlier container first.
            ViewGroup adParent = (ViewGroup) adView.getParent();
            if (adParent != null) {
                adParent.removeView(adView);
            }

            fillAppInstall300dp(ad, adView, appInstallOptions);

            adContainer.removeAllViews();
            adContainer.addView(adView);

            if (nativeAdCallback != null) {
                // On this path onAdReady fires synchronously, before this method returns.
                nativeAdCallback.onAdReady();
            }

            // Kept under the key so destroyAd can destroy this ad later; a null or empty key
            // leaves the ad unrecorded.
            if (keyManager != null && keyManager.length() > 0) {
                adsByKey.put(keyManager, ad);
                Logger.log(logTag, "Add keyManager = " + keyManager + " unifiedNativeAdList.size = " + adsByKey.size());
            }

            // Null here means the pop just left one or no ads, or no batch is active; preloadAds
            // still returns early while a batch is marked as loading.
            if (adLoader == null) {
                Logger.log(logTag, ">> RELOAD FIRST ADMOB <<");
                preloadAds(activity, adUnitId, adCount);
            }
        } else {
            Logger.log(logTag, "requestAdAppInstall300dp >> NORMAL LOAD");

            // One-off loader for this request only. It stays in a local variable, so
            // popAdFromStack and the batch failure listener never see it.
            AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                    // Same detach, fill, attach, notify and store steps as the prefetched path,
                    // but run from the loader's callback after this method has returned.
                    ViewGroup adParent = (ViewGroup) finalAdView.getParent();
                    if (adParent != null) {
                        adParent.removeView(finalAdView);
                    }

                    fillAppInstall300dp(unifiedNativeAd, finalAdView, appInstallOptions);

                    adContainer.removeAllViews();
                    adContainer.addView(finalAdView);

                    if (nativeAdCallback != null) {
                        nativeAdCallback.onAdReady();
                    }

                    if (keyManager != null && keyManager.length() > 0) {
                        adsByKey.put(keyManager, unifiedNativeAd);
                        Logger.log(logTag, "Add keyManager = " + keyManager + " unifiedNativeAdList.size = " + adsByKey.size());
                    }
                }
            });

            // Only this one-off request reports failure to the caller, and the container is left
            // as it was; preload failures are only logged.
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    String messageError = "requestAdAppInstall300dp \t Failed to load native ad: " + errorCode;
                    Logger.warn(logTag, "messageError = " + messageError);
                    if (nativeAdCallback != null) {
                        nativeAdCallback.onAdFailed(messageError);
                    }
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(startMuted)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .setMediaAspectRatio(3)
                    .setRequestMultipleImages(true)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader loader = builder.build();

            AdRequest adRequest = new AdRequest.Builder().build();
            // loadAd requests a single ad, unlike the batch call to loadAds.
            loader.loadAd(adRequest);

            // With an empty stack, the prefetch batch starts alongside the one-off request, so
            // later calls can be served from the stack.
            if (adLoader == null) {
                Logger.log(logTag, ">> RELOAD FIRST ADMOB <<");

                preloadAds(activity, adUnitId, adCount);
            }
        }
    }

    /**
     * Registers each asset view with the UnifiedNativeAdView, writes the ad's assets into it,
     * applies non-zero option overrides and binds the ad last. The layout must provide headline,
     * call-to-action, icon, store, star-rating and main views, since they are cast or dereferenced
     * without null checks; the media, body and website-icon views are optional.
     */
    private void fillAppInstall300dp(UnifiedNativeAd ad, UnifiedNativeAdView adView, AppInstallOptions appInstallOptions) {
        // Set the media view.
        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        if (mediaView != null) {
            mediaView.setVisibility(View.VISIBLE);
            // Registered so the SDK can render the ad's main image or video into this view.
            adView.setMediaView(mediaView);
        }

        ImageView imgWebsite = adView.findViewById(R.id.img_icon_store);

        TextView adBodyView = adView.findViewById(R.id.admob_ad_body);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));

        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action_300dp));

        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

        adView.setStoreView(adView.findViewById(R.id.appinstall_store));

        LinearLayout layoutMain = adView.findViewById(R.id.mainView);

        AppCompatTextView tvHeadline = (AppCompatTextView) adView.getHeadlineView();
        // Without a headline view the method stops before setNativeAd, so the ad is never bound to
        // the view.
        if (tvHeadline == null) {
            return;
        }

        tvHeadline.setText(ad.getHeadline());

        TextView tvCallToAction = (TextView) adView.getCallToActionView();
        if (ad.getCallToAction() == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
            tvCallToAction.setVisibility(View.INVISIBLE);
        } else {
            tvCallToAction.setVisibility(View.VISIBLE);
            tvCallToAction.setText(ad.getCallToAction());
        }

        // With no icon, the icon view keeps the image and visibility it already had.
        if (ad.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        TextView tvStore = (TextView) adView.getStoreView();
        // The store name falls back to the advertiser. Example: a null store and a non-null
        // advertiser show the advertiser text with the website icon; a non-null store shows the
        // store name and leaves the website icon untouched.
        String store = ad.getStore() == null ? ad.getAdvertiser() : ad.getStore();
        if (DeviceUtils.isEmpty(store)) {
            tvStore.setVisibility(View.GONE);

            if (imgWebsite != null) {
                imgWebsite.setVisibility(View.GONE);
            }
        } else {
            if (imgWebsite != null) {
                // The website icon marks text that came from the advertiser rather than from a
                // store.
                if (ad.getStore() == null && ad.getAdvertiser() != null) {
                    imgWebsite.setImageResource(R.drawable.advanced_icon_website);
                    imgWebsite.setVisibility(View.VISIBLE);
                }
            }

            tvStore.setVisibility(View.VISIBLE);
            tvStore.setText(store);
        }

        // The cast requires the layout's star-rating view to be a CustomRatingBar.
        CustomRatingBar ratingBar = (CustomRatingBar) adView.getStarRatingView();
        if (ad.getStarRating() == null) {
            ratingBar.setVisibility(View.GONE);
        } else {
            ratingBar.setRating(ad.getStarRating().floatValue());
            ratingBar.setVisibility(View.VISIBLE);
        }

        String body = ad.getBody();
        if (adBodyView != null) {
            if (body != null) {
                adBodyView.setText(body);
                adBodyView.setVisibility(View.VISIBLE);
            } else {
                adBodyView.setVisibility(View.GONE);
            }
        }

        // A zero colour or a null drawable means the layout's value is kept, so a fully
        // transparent colour, whose int value is 0, cannot be applied through the options.
        if (appInstallOptions != null) {
            int backgroundColor = appInstallOptions.getBackgroundColor();
            if (backgroundColor != 0) {
                layoutMain.setBackgroundColor(backgroundColor);
            }

            int headlineColor = appInstallOptions.getHeadlineColor();
            if (headlineColor != 0) {
                tvHeadline.setTextColor(headlineColor);
            }

            int storeColor = appInstallOptions.getStoreColor();
            if (storeColor != 0) {
                tvStore.setTextColor(storeColor);
            }

            Drawable callToActionDrawable = appInstallOptions.getCallToActionDrawable();
            if (callToActionDrawable != null) {
                DeviceUtils.setCompoundDrawable(tvCallToAction, callToActionDrawable);
            }

            int callToActionColor = appInstallOptions.getCallToActionColor();
            if (callToActionColor != 0) {
                tvCallToAction.setTextColor(callToActionColor);
            }
        }

        // Bound only after every asset view is registered and filled, so the SDK sees the complete
        // set of views.
        adView.setNativeAd(ad);
    }

    // endregion

    // region APP INSTALL 100DP

    private void requestAppInstall100dp(Activity activity, String adUnitId, LinearLayout adContainer, UnifiedNativeAdView adView, NativeAdCallback nativeAdCallback, AppInstallOptions appInstallOptions, String keyManager) {
        // Mirrors requestAppInstall300dp but inflates the 100dp layout and fills it through
        // fillAppInstall100dp. The stack, key map and refill rules are shared with the 300dp path,
        // so a prefetched ad can end up in either size.
        Logger.log(logTag, ">> requestAdAppInstall100dp");

        if (adView != null) {
            if (appInstallOptions != null) {
                appInstallOptions.reset();
                Logger.log(logTag, "Don't use appInstallOptions > Use custom layout instead of default");
            }
        } else {
            adView = (UnifiedNativeAdView) LayoutInflater.from(activity).inflate(R.layout.admob_ad_app_install_100dp, null);
        }

        if (adView == null) {
            return;
        }

        // Effectively final copy for the listener, as in the 300dp path.
        final UnifiedNativeAdView finalAdView1 = adView;

        // Draws from the same stack as the 300dp path, with the same refill rule below.
        UnifiedNativeAd ad = popAdFromStack();
        if (ad != null) {
            ViewGroup adParent = (ViewGroup) adView.getParent();
            if (adParent != null) {
                adParent.removeView(adView);
            }

            fillAppInstall100dp(ad, adView, appInstallOptions);

            adContainer.removeAllViews();
            adContainer.addView(adView);

            if (nativeAdCallback != null) {
                nativeAdCallback.onAdReady();
            }

            if (keyManager != null && keyManager.length() > 0) {
                adsByKey.put(keyManager, ad);
                Logger.log(logTag, "Add keyManager1 100dp = " + keyManager + " unifiedNativeAdList.size = " + adsByKey.size());
            }

            if (adLoader == null) {
                Logger.log(logTag, ">> RELOAD FIRST ADMOB <<");
                preloadAds(activity, adUnitId, adCount);
            }
        } else {
            Logger.log(logTag, "requestAdAppInstall100dp >> NORMAL LOAD");

            AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                    // Runs from the one-off loader's callback after this method has returned, in
                    // the same detach, fill, attach order as the prefetched path.
                    ViewGroup adParent = (ViewGroup) finalAdView1.getParent();
                    if (adParent != null) {
                        adParent.removeView(finalAdView1);
                    }

                    fillAppInstall100dp(unifiedNativeAd, finalAdView1, appInstallOptions);

                    adContainer.removeAllViews();
                    adContainer.addView(finalAdView1);

                    if (nativeAdCallback != null) {
                        nativeAdCallback.onAdReady();
                    }
                    if (keyManager != null && keyManager.length() > 0) {
                        adsByKey.put(keyManager, unifiedNativeAd);
                        Logger.log(logTag, "Add keyManager1 100dp = " + keyManager + " unifiedNativeAdList.size = " + adsByKey.size());
                    }
                }
            });

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    String messageError = "requestAdAppInstall300dp \t Failed to load native ad: " + errorCode;
                    Logger.warn(logTag, "messageError = " + messageError);
                    // Failure reaches the caller only for this one-off request; adContainer keeps
                    // its current content.
                    if (nativeAdCallback != null) {
                        nativeAdCallback.onAdFailed(messageError);
                    }
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(startMuted)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .setMediaAspectRatio(3)
                    .setRequestMultipleImages(true)
                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader loader = builder.build();

            AdRequest adRequest = new AdRequest.Builder().build();
            loader.loadAd(adRequest);

            // With an empty stack, a prefetch batch is started next to the one-off request.
            if (adLoader == null) {
                Logger.log(logTag, ">> RELOAD FIRST ADMOB <<");

                preloadAds(activity, adUnitId, adCount);
            }
        }
    }

    /**
     * Works like fillAppInstall300dp, but first returns on a null ad or view, hides the media view
     * instead of registering it, and handles the body differently depending on the star rating.
     */
    private void fillAppInstall100dp(UnifiedNativeAd ad, UnifiedNativeAdView adView, AppInstallOptions appInstallOptions) {
        if (adView == null || ad == null) {
            Logger.warn(logTag, "fillDataAppInstallAdView100dp adView = NULL");
            return;
        }

        // Missing options are only logged; filling continues and the override block at the end is
        // skipped.
        if (appInstallOptions == null) {
            Logger.warn(logTag, "fillDataAppInstallAdView100dp appInstallOptions = NULL");
        }

        ImageView imgWebsite = adView.findViewById(R.id.img_icon_store);

        TextView adBodyView = adView.findViewById(R.id.admob_ad_body);

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action_100dp));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
        adView.setStoreView(adView.findViewById(R.id.appinstall_store));
        LinearLayout layoutMain = adView.findViewById(R.id.mainView);

        // Hidden and never registered with setMediaView, so the 100dp layout shows no media.
        MediaView mediaView = adView.findViewById(R.id.appinstall_media);
        if (mediaView != null) {
            mediaView.setVisibility(View.GONE);
        }

        AppCompatTextView tvHeadline = (AppCompatTextView) adView.getHeadlineView();
        if (tvHeadline == null) {
            return;
        }

        tvHeadline.setText(ad.getHeadline());

        TextView tvCallToAction = (TextView) adView.getCallToActionView();
        if (ad.getCallToAction() == null) {
            tvCallToAction.setVisibility(View.INVISIBLE);
        } else {
            tvCallToAction.setVisibility(View.VISIBLE);
            tvCallToAction.setText(ad.getCallToAction());
        }

        if (ad.getIcon() != null) {
            ((ImageView) adView.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        TextView tvStore = (TextView) adView.getStoreView();
        String store = ad.getStore() == null ? ad.getAdvertiser() : ad.getStore();
        if (DeviceUtils.isEmpty(store)) {
            tvStore.setVisibility(View.GONE);

            if (imgWebsite != null) {
                imgWebsite.setVisibility(View.GONE);
            }
        } else {
            if (imgWebsite != null) {
                if (ad.getStore() == null && ad.getAdvertiser() != null) {
                    imgWebsite.setImageResource(R.drawable.advanced_icon_website);
                    imgWebsite.setVisibility(View.VISIBLE);
                }
            }

            tvStore.setVisibility(View.VISIBLE);
            tvStore.setText(store);
        }

        CustomRatingBar ratingBar = (CustomRatingBar) adView.getStarRatingView();

        // Without a rating, a missing body leaves the body view untouched, keeping whatever
        // visibility it had; with a rating, a missing body hides it. Example: rating null and body
        // null leave the body view unchanged, while rating 4.5 and body null set it to GONE.
        if (ad.getStarRating() == null) {
            ratingBar.setVisibility(View.GONE);

            String body = ad.getBody();
            if (adBodyView != null && body != null) {
                adBodyView.setText(body);
                adBodyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (adBodyView != null) {
                String body = ad.getBody();
                if (body != null) {
                    adBodyView.setText(body);
                    adBodyView.setVisibility(View.VISIBLE);
                } else {
                    adBodyView.setVisibility(View.GONE);
                }
            }

            ratingBar.setRating(ad.getStarRating().floatValue());
            ratingBar.setVisibility(View.VISIBLE);
        }

        // Same zero-means-keep rule as in the 300dp fill.
        if (appInstallOptions != null) {
            int backgroundColor = appInstallOptions.getBackgroundColor();
            if (backgroundColor != 0) {
                layoutMain.setBackgroundColor(backgroundColor);
            }

            int headlineColor = appInstallOptions.getHeadlineColor();
            if (headlineColor != 0) {
                tvHeadline.setTextColor(headlineColor);
            }

            int storeColor = appInstallOptions.getStoreColor();
            if (storeColor != 0) {
                tvStore.setTextColor(storeColor);
            }

            Drawable callToActionDrawable = appInstallOptions.getCallToActionDrawable();
            if (callToActionDrawable != null) {
                DeviceUtils.setCompoundDrawable(tvCallToAction, callToActionDrawable);
            }

            int callToActionColor = appInstallOptions.getCallToActionColor();
            if (callToActionColor != 0) {
                tvCallToAction.setTextColor(callToActionColor);
            }
        }

        // Bound last, after every asset view has been registered and filled.
        adView.setNativeAd(ad);
    }

    // endregion

    public void destroyAd(String keyManager) {
        // Looks up the ad shown under this key. An unknown key, or a null or empty one that was
        // never stored, does nothing.
        UnifiedNativeAd unifiedNativeAd = adsByKey.get(keyManager);
        if (unifiedNativeAd != null) {
            Logger.info(logTag, "destroy UnifiedNativeAd keyManager = " + keyManager +
                    " \t unifiedNativeAdViewHashMap.size = " + adsByKey.size());
            // Removed from the map before destroy, so a second call with the same key does
            // nothing.
            adsByKey.remove(keyManager);
            unifiedNativeAd.destroy();
        }
    }
}
