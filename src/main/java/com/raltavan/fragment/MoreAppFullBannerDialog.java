/*
 * Shows a dialog that advertises one app with a banner image. The image comes from a list served
 * by the API and cached as JSON in preferences. With no cache, it fetches directly. Otherwise it
 * asks Firebase Remote Config for a reload counter and refetches only when that counter differs
 * from the stored one, with a timeout that falls back to the cache. The first entry whose package
 * is not installed is shown. With none left, or with neither cache nor network, the dialog
 * dismisses itself. Dismissals go through dismissDialog, which posts the dismiss to WorkQueue and
 * notifies the OnBannerActionListener.
 */
package com.raltavan.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import lansatix.callback.DrawableListener;
import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.PreferenceUtils;
import lansatix.util.WorkQueue;

import com.privoza.analytics.AudioFileManager;
import com.privoza.analytics.RemoteConfigKeys;
import com.privoza.analytics.UiHandler;
import com.privoza.networklibs.core.ApiService;
import com.privoza.networklibs.core.model.MoreAppFullBanner;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.privoza.networklibs.core.network.RestClientTimeout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.raltavan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MoreAppFullBannerDialog extends DialogFragment {

    private static final String TAG = "MoreAppFullBannerDialog";

    /**
     * Optional; notified through onClose and onAppClicked.
     */
    private OnBannerActionListener bannerListener;

    /**
     * Set in onStart to 11% of the screen width. It is used as the close button's side and as the
     * amount taken off the banner image's width and height.
     */
    private int imagePadding = 0;
    /**
     * The dialog window width from onStart, used by showBanner to scale the banner.
     */
    private int bannerWidth = 0;

    private RelativeLayout contentLayout;
    private ProgressBar loadingView;

    private ImageView bannerImage;
    private ImageView closeButton;

    /**
     * Remote Config key holding the reload counter, passed in the KEY_RELOAD argument.
     */
    private String reloadKey;
    /**
     * Defaults handed to the Remote Config setup, from the DEFAULT_ID argument.
     */
    private HashMap<String, Object> defaultParams;

    private AudioFileManager remoteConfig;
    private UiHandler timeoutHandler;

    /**
     * Static, so one value is shared by all instances and outlives this dialog. It is set when a
     * banner drawable arrives or any dismiss runs, and read through wasDismissed.
     */
    private static boolean bannerDismissed;
    /**
     * Set when no uninstalled app is left. It lets the queued dismiss in dismissDialog run even
     * when the fragment is not resumed.
     */
    private boolean allInstalled = false;
    private boolean dismissPending = false;
    /**
     * timedOut and responded settle the race between the Remote Config answer and the timeout;
     * both are reset at each fetchRemoteConfig.
     */
    private boolean timedOut = false;
    private boolean responded = false;

    /**
     * Counter last read from Remote Config. It starts at 1, matching the default of
     * getReloadCount, and is saved after each list fetch.
     */
    private int timesChanged = 1;



    protected void configureDialog() {
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final int dialogTheme = getTheme();

        return new Dialog(context, dialogTheme) {
            @Override
            public void onBackPressed() {
                // Back press goes through dismissDialog, so the listener is notified and the
                // resumed check applies.
                dismissDialog();
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        // Allows dismissDialog to dismiss the dialog from now on. It is cleared again once a
        // dismissal succeeds.
        dismissPending = true;

        DisplayMetrics metrics = DeviceUtils.getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // On a 1080 px wide screen the window is 972 wide, with the area behind dimmed at 0.6.
        params.width = (int) (width * 0.9d);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.6f;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // For 1080 px: 1080 / 100 * 11 = 118.8, truncated to 118, so the close button is 118 by
        // 118.
        imagePadding = (int) (width / 100F * 11);
        closeButton.getLayoutParams().width = imagePadding;
        closeButton.getLayoutParams().height = imagePadding;

        // showBanner reads this to size the content layout.
        bannerWidth = params.width;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        timeoutHandler = UiHandler.create();

        remoteConfig = AudioFileManager.getInstance(getActivity());
        // Arguments must be present because getArguments() is dereferenced directly. The cast of
        // DEFAULT_ID assumes a HashMap was stored.
        reloadKey = getArguments().getString("KEY_RELOAD");
        defaultParams = (HashMap<String, Object>) getArguments().getSerializable("DEFAULT_ID");

        View view = inflater.inflate(R.layout.dialog_more_app_full_banner, container, false);

        contentLayout = view.findViewById(R.id.layoutContent);
        // Hidden until the banner drawable is ready; the loading view shows in the meantime.
        contentLayout.setVisibility(View.GONE);

        bannerImage = view.findViewById(R.id.image);
        loadingView = view.findViewById(R.id.loadingMoreAppFullBanner);
        closeButton = view.findViewById(R.id.btnClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss waits for the scale-out animation to end, so the animation is seen
                // before the dialog goes.
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale_out);
                contentLayout.startAnimation(anim);

                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dismissDialog();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configureDialog();
        loadBanner();
    }

    private void loadBanner() {
        String banners = getCachedBannerJson();
        if (TextUtils.isEmpty(banners)) {
            if (DeviceUtils.isNetworkAvailable(getContext())) {
                // With no cache, the stored counter is reset to 1 before fetching; fetchBannerList
                // then overwrites it with timesChanged.
                int changed = 1;
                saveReloadCount(changed);
                fetchBannerList();
            } else {
                // Offline with nothing cached, there is nothing to show, so the dialog dismisses
                // itself.
                WorkQueue.getInstance().post(new WorkQueue.Work() {
                    @Override
                    public void onWork() {
                        dismissDialog();
                    }
                });
            }
        } else {
            fetchRemoteConfig();
        }
    }

    private void fetchRemoteConfig() {

        timedOut = false;
        responded = false;

        // Counter saved by the last list fetch, or 1 when none was saved.
        final int lastChanged = getReloadCount();

        Logger.log(TAG, "KEY: " + reloadKey);
        Logger.log(TAG, "LAST CHANGED: " + lastChanged);

        final FirebaseRemoteConfig config = remoteConfig.fetchRemoteConfig(false, defaultParams);
        config.fetch(RemoteConfigKeys.cacheExpiration)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Skipped when the timeout already fell back to the cache, so the banner
                        // is not loaded twice.
                        if (!timedOut) {
                            responded = true;
                            config.activateFetched();
                            if (task.isSuccessful()) {
                                timesChanged = (int) config.getLong(reloadKey);
                                Logger.log(TAG, "TIMES CHANGED: " + timesChanged);

                                // Example: the stored counter is 1 and Remote Config returns 3, so
                                // the list is refetched and 3 is saved. On the next open both are
                                // 3 and the cache is used.
                                if (timesChanged != lastChanged) {
                                    // request new
                                    Logger.log(TAG, ">> REQUEST NEW...");
                                    fetchBannerList();
                                } else {
                                    loadBannerFromCache();
                                }

                            } else {
                                Logger.log(TAG, "Task UNSUCCESSFUL: ");
                                loadBannerFromCache();
                            }
                        }
                    }
                });

        // If Remote Config has not answered when this runs, timedOut makes the late completion a
        // no-op and the cache is used instead.
        timeoutHandler.start(new Runnable() {
            @Override
            public void run() {
                if (!responded) {
                    timedOut = true;
                    Logger.log(TAG, "TIMES OUT");
                    loadBannerFromCache();
                } else {
                    // Remote config already answered
                    timedOut = false;
                }
            }
        });
    }

    private void loadBannerFromCache() {
        String cachedBannerJson = PreferenceUtils.getString("FULL_BANNER_APP", "");

        // An empty cache falls back to the network, or to dismissal when offline.
        if (TextUtils.isEmpty(cachedBannerJson)) {
            if (DeviceUtils.isNetworkAvailable(getContext())) {
                fetchBannerList();
            } else {
                WorkQueue.getInstance().post(new WorkQueue.Work() {
                    @Override
                    public void onWork() {
                        dismissDialog();
                    }
                });
            }
        } else {
            Logger.log(TAG, "loadDataFromCache");

            // Cached JSON may parse to null, which is treated as an empty list. The cache is written
            // from the response, which may hold a null body.
            MoreAppFullBanner moreApp = new Gson().fromJson(cachedBannerJson, MoreAppFullBanner.class);
            List<MoreAppFullBanner> banners = moreApp == null ? null : moreApp.getMoreAppFullBanners();

            showBanner(filterInstalled(banners));
        }
    }

    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public ApiService createApiService() {
        return RestClientTimeout.newInstance(3).getService();
    }

    private void showBanner(final List<MoreAppFullBanner> fullBanners) {
        // Stops once the fragment has no activity, since the context and views are needed below.
        if (getActivity() == null) return;

        if (isAdded()) {
            if (fullBanners != null && !fullBanners.isEmpty()) {
                // Only the first remaining entry is shown, so list order decides which app is
                // advertised.
                final MoreAppFullBanner banner = fullBanners.get(0);
                Logger.log(TAG, "ADS URL: " + banner.getUrlImage());

                DeviceUtils.loadDrawable(getContext(), banner.getUrlImage(), new DrawableListener() {
                    @Override
                    public void onResourceReady(Drawable drawable) {
                        try {
                            DeviceUtils.applyDrawable(bannerImage, drawable);
                            bannerImage.setImageBitmap(null);

                            int w = bannerWidth;
                            // Height keeps the drawable's aspect ratio in integer math. Example:
                            // width 972 and a 600×300 drawable give height 486, and the image then
                            // becomes 854 by 368. An intrinsic width of 0 throws
                            // ArithmeticException, which is caught below and leaves the content
                            // hidden.
                            int h = w * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();

                            contentLayout.getLayoutParams().width = w;
                            contentLayout.getLayoutParams().height = h;

                            int w2 = w - imagePadding;
                            int h2 = h - imagePadding;

                            bannerImage.getLayoutParams().width = w2;
                            bannerImage.getLayoutParams().height = h2;

                            // The content is revealed with a scale-in only while the activity is
                            // not finishing.
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                loadingView.setVisibility(View.GONE);
                                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_scale_in);
                                contentLayout.startAnimation(anim);
                                contentLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Set whether or not the layout steps above succeeded.
                        bannerDismissed = true;
                    }

                    @Override
                    public void onLoadCleared() {

                    }
                });

                // Attached right away, while the image is still hidden and before the drawable
                // arrives.
                bannerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (bannerListener != null) {
                            // The listener is told before the target is opened.
                            bannerListener.onAppClicked(banner.getName(), banner.getPackageName());
                        }

                        String target = banner.getUrlTarget();
                        // An empty target URL falls back to the store page of the banner's
                        // package.
                        if (TextUtils.isEmpty(target)) {
                            DeviceUtils.openPlayStore(getContext(), banner.getPackageName());
                        } else {
                            DeviceUtils.openUrl(getContext(), target);
                        }
                        dismissDialog();
                    }
                });
            } else {
                // Reached when the filtered list is null or empty, for example when every
                // advertised package is installed. allInstalled lets the queued dismiss run even
                // when the fragment is not resumed.
                allInstalled = true;
                Logger.log(TAG, "ALL app was advertised is installed");
                dismissDialog();
            }
        }
    }


    private void fetchBannerList() {
        Logger.log(TAG, "getListMoreAppFullBanner ...");

        String language = getLanguageCode();
        // The default locale's language code, for example "en", selects the banner list.
        createApiService().getMoreAppFullBanner(language).enqueue(new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((NetResponse<MoreAppFullBanner>) result);
            }

            public void handleResponse(NetResponse<MoreAppFullBanner> response) {
                MoreAppFullBanner fullBanner = response.getData();

                // The unfiltered response is cached, so installed apps are checked again at each
                // later read. Null data is written as Gson's "null" text. The current timesChanged
                // is saved with it, for example 1 on a first load.
                String json = new Gson().toJson(fullBanner);
                cacheBannerJson(json);
                saveReloadCount(timesChanged);

                // With null data, nothing is shown here.
                if (fullBanner != null) {
                    List<MoreAppFullBanner> moreAppFullBanners = filterInstalled(fullBanner.getMoreAppFullBanners());
                    showBanner(moreAppFullBanners);
                }
            }

            @Override
            public void onFailed(NetworkError error) {
                Logger.log(TAG, "LIST ERROR: " + error.getMessage());
                // Any failed list request dismisses the dialog.
                dismissDialog();
            }
        });
    }

    private void cacheBannerJson(String json) {
        PreferenceUtils.putString("FULL_BANNER_APP", json);
    }

    private String getCachedBannerJson() {
        return PreferenceUtils.getString("FULL_BANNER_APP", "");
    }

    private void saveReloadCount(int count) {
        PreferenceUtils.putInt("RELOAD_FULL_BANNER_APP", count);
    }

    private int getReloadCount() {
        return PreferenceUtils.getInt("RELOAD_FULL_BANNER_APP", 1);
    }

    /**
     * Keeps the entries whose package is not installed and drops null entries; null input gives an
     * empty list. Example: [A installed, null, B not installed] gives [B].
     */
    private List<MoreAppFullBanner> filterInstalled(List<MoreAppFullBanner> originBanners) {
        List<MoreAppFullBanner> installedList = new ArrayList<>();
        if (originBanners == null) {
            return installedList;
        }

        MoreAppFullBanner banner;
        int bannerSize = originBanners.size();
        for (int i = 0; i < bannerSize; i++) {
            banner = originBanners.get(i);
            if (banner == null) {
                continue;
            }
            if (!isPackageInstalled(banner.getPackageName())) {
                installedList.add(banner);
            }
        }
        return installedList;
    }

    private boolean isPackageInstalled(String packageName) {
        // An empty name or a detached fragment counts as not installed, so such an entry is kept.
        if (TextUtils.isEmpty(packageName) || !isAdded()) {
            return false;
        }
        PackageManager pm = getActivity().getPackageManager();
        try {
            // Only NameNotFoundException is read as not installed; any successful lookup counts as
            // installed.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Despite its name, this only calls onClose on the listener; the listener stays set.
     */
    private void clearBannerListener() {
        if (bannerListener != null) {
            bannerListener.onClose();
        }
    }

    private void dismissDialog() {
        Logger.log(TAG, "dismissDialog ...");
        clearBannerListener();

        WorkQueue.getInstance().post(new WorkQueue.Work() {
            @Override
            public void onWork() {
                // Runs later on the queue. It dismisses only when the fragment is resumed and
                // onStart's flag is still set, or whenever allInstalled is true. Clearing
                // dismissPending afterwards blocks a second dismiss through this path, and an
                // IllegalStateException from dismissing is caught.
                if ((MoreAppFullBannerDialog.this.isResumed() && dismissPending) || allInstalled) {
                    try {
                        MoreAppFullBannerDialog.this.dismiss();
                        dismissPending = false;
                        Logger.log(TAG, "dismissDialog()");
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Any dismissal cancels the pending timeout, marks the banner dismissed and notifies the
     * listener. The listener may get onClose twice when dismissDialog led here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (timeoutHandler != null) {
            timeoutHandler.cancel();
        }

        bannerDismissed = true;

        clearBannerListener();
    }

    /**
     * Reports the static flag, so it can be true from an earlier instance.
     */
    public boolean wasDismissed() {

        return bannerDismissed;
    }

    // Listener
    public interface OnBannerActionListener {
        void onClose();

        void onAppClicked(String appName, String packageName);
    }

}
