/*
 * Shows font packs in a RecyclerView, one cover image per row, with a watch-ad area that reports
 * the row's pack and position to the click listener. The row bound at adPosition also hosts one
 * shared ad view. That view is inflated and loaded through AdManager on the first bind at that
 * position. Later binds move the same view into whichever holder then sits there. The row count is
 * cached in itemCount and changes only in the constructor and removeFontPack. removeFontPack also
 * refreshes the rows and toggles an optional empty view.
 */
package com.privoza.libpackfonts.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import lansatix.CardHeight;
import lansatix.ThumbHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.DeviceUtils;
import lansatix.util.Logger;

import com.privoza.libpackfonts.FontsManagerActivity;
import com.privoza.libpackfonts.R;
import com.privoza.libpackfonts.listener.OnFontPackClickListener;
import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.model.FontPacks;

import java.util.List;

public class FontPackAdapter extends RecyclerView.Adapter<FontPackAdapter.FontPackViewHolder> {

    private FontsManagerActivity activity;
    private OnFontPackClickListener listener;
    private List<FontPacks> fontPacks;
    /**
     * Count returned by getItemCount; set from the list size here and after each removal, not read
     * from the list on each call.
     */
    private int itemCount = 0;

    /**
     * Adapter position whose row shows the ad; the default is replaced by the constructor
     * argument.
     */
    private int adPosition = 1;
    /**
     * Single ad view shared by all binds; it is null until the first bind at adPosition, and
     * reused afterwards.
     */
    private LinearLayout adView;
    private LinearLayout emptyView;

    /**
     * Delay in milliseconds before the full refresh that follows removing the item at adPosition.
     */
    private long delayMillis = 180;

    public FontPackAdapter(FontsManagerActivity activity, List<FontPacks> fontPacks,
            OnFontPackClickListener listener, int adPosition) {
        this.activity = activity;
        this.listener = listener;
        this.adPosition = adPosition;
        this.fontPacks = fontPacks;

        // A null list gives zero rows, so no bind occurs and removeFontPack's loop never runs.
        itemCount = fontPacks != null ? fontPacks.size() : 0;
    }

    /**
     * Optional view that removeFontPack makes visible when the list becomes empty and invisible
     * otherwise.
     */
    public void setEmptyView(LinearLayout l) {
        this.emptyView = l;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * Each holder fixes its view sizes from the screen width when created, so rows keep those
     * sizes until new holders are made.
     */
    static class FontPackViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private RelativeLayout watchAdLayout;
        private ImageView watchVideoIcon;
        private LinearLayout nativeAdContainer;

        private RelativeLayout adLoadingLayout;
        private ImageView adLoadingIcon;

        FontPackViewHolder(View view, Context context) {
            super(view);

            coverImage = (ImageView) view.findViewById(R.id.image_cover_font_pack);
            watchAdLayout = (RelativeLayout) view.findViewById(R.id.relative_root_watch_ad);
            watchVideoIcon = (ImageView) view.findViewById(R.id.image_watch_video_ad);
            nativeAdContainer = (LinearLayout) view.findViewById(R.id.layoutNativeAdsFont);

            adLoadingLayout = (RelativeLayout) view.findViewById(R.id.relative_ads_loading);
            adLoadingIcon = (ImageView) view.findViewById(R.id.image_ads_loading);

            // Sizes are scaled relative to a 720px-wide layout.
            DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics();
            int w = displayMetrics.widthPixels;
            // On a 1080px-wide screen: 1080 * 260 / 720 = 390px tall, full width.
            int coverImageHeight = (w * 260) / 720;

            FrameLayout.LayoutParams coverImageParams =
                    (FrameLayout.LayoutParams) coverImage.getLayoutParams();
            coverImageParams.width = w;
            coverImageParams.height = coverImageHeight;
            coverImage.setLayoutParams(coverImageParams);

            int watchVideoIconWidth = (displayMetrics.widthPixels * 30) / 720;
            // Keeps a 30:28 shape; at 1080px the width is 45 and the height 45 * 28 / 30 = 42.
            int watchVideoIconHeight = (watchVideoIconWidth * 28) / 30;

            RelativeLayout.LayoutParams watchVideoIconParams =
                    (RelativeLayout.LayoutParams) watchVideoIcon.getLayoutParams();
            watchVideoIconParams.width = watchVideoIconWidth;
            watchVideoIconParams.height = watchVideoIconHeight;
            watchVideoIcon.setLayoutParams(watchVideoIconParams);

            int adLoadingLayoutWidth = displayMetrics.widthPixels;
            // At 1080px: 1080 * 175 / 720 = 262.5, truncated to 262 by integer division.
            int adLoadingLayoutHeight = (adLoadingLayoutWidth * 175) / 720;

            FrameLayout.LayoutParams adLoadingLayoutParams =
                    (FrameLayout.LayoutParams) adLoadingLayout.getLayoutParams();
            adLoadingLayoutParams.width = adLoadingLayoutWidth;
            adLoadingLayoutParams.height = adLoadingLayoutHeight;
            adLoadingLayout.setLayoutParams(adLoadingLayoutParams);

            int adLoadingIconHeight = adLoadingLayoutHeight / 3;
            // One third of the loading area's height at an 80:78 shape; at 1080px that is 262 / 3
            // = 87 high and 87 * 80 / 78 = 89 wide.
            int adLoadingIconWidth = (adLoadingIconHeight * 80) / 78;

            RelativeLayout.LayoutParams adLoadingIconParams =
                    (RelativeLayout.LayoutParams) adLoadingIcon.getLayoutParams();
            adLoadingIconParams.width = adLoadingIconWidth;
            adLoadingIconParams.height = adLoadingIconHeight;
            adLoadingIcon.setLayoutParams(adLoadingIconParams);

            // The spinner animation starts on every holder; only the visibility set during binding
            // decides whether it is seen.
            Animation rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim);
            adLoadingIcon.startAnimation(rotateAnim);
        }
    }

    @NonNull
    @Override
    public FontPackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_pack, parent, false);
        // The activity is passed as the context used to load the rotate animation.
        return new FontPackViewHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull FontPackViewHolder holder, int position) {
        // The list index and click position come from getAdapterPosition, while the ad check below
        // uses the position argument.
        final int index = holder.getAdapterPosition();
        final FontPacks fP = fontPacks.get(index);
        if (fP != null) {
            // The cover URL is the network base URL plus a fixed cover path plus a file name; the
            // Vietnamese cover is used when the device language check returns true.
            String url = NetworkConfig.getBaseUrl() + "App/PhotoEditor/Fonts/Cover/"
                    + (DeviceUtils.isVietnameseLanguage() ? fP.getCoverVi() : fP.getCoverDefault());
            Logger.log("PIXELFORGE", "URL IMAGE: " + url);
            DeviceUtils.loadImage(activity, holder.coverImage, url);

            // The listener gets the pack and index captured at this bind, not values read at click
            // time.
            holder.watchAdLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFontPackClick(fP, index);
                    }
                }
            });

            Logger.log("FontPackAdapter", "REFRESH POSITIOn: " + position);
            // The ad row shows its loading layout first. On the first visit loadAd hides it once
            // the ad loads; later visits move the loaded view here and hide it at once.
            if (position == adPosition) {
                holder.adLoadingLayout.setVisibility(View.VISIBLE);
                holder.nativeAdContainer.setVisibility(View.VISIBLE);
                if (adView == null) {
                    loadAd(holder);
                    Logger.info("FontPackAdapter", "loadAd");
                } else {
                    // Add the ad view to native ad container.
                    ViewParent parent = adView.getParent();
                    // A View can have only one parent, and addView throws if it is still attached,
                    // so it is detached from the holder that showed it before.
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(adView);
                    }

                    holder.nativeAdContainer.addView(adView);
                    holder.adLoadingLayout.setVisibility(View.GONE);
                    Logger.info("FontPackAdapter", "show ad");
                }
            } else {
                // Holders are recycled, so a non-ad row must hide both ad areas in case it showed
                // the ad earlier.
                holder.adLoadingLayout.setVisibility(View.GONE);
                holder.nativeAdContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes only the first pack whose md5 code equals the argument; nothing happens if none
     * matches.
     */
    public void removeFontPack(String md5Code) {

        for (int i = 0; i < itemCount; i++) {
            if (fontPacks.get(i).getMd5Code().equals(md5Code)) {
                fontPacks.remove(i);
                itemCount = fontPacks.size();
                // When the removed item was at adPosition, the next item slides into that slot
                // without being rebound as the ad row. The delayed notifyDataSetChanged rebinds
                // every row so the ad appears there again.
                notifyItemRemoved(i);

                if (i == adPosition) {
                    // new Handler() uses the calling thread's looper, so this method must run on a
                    // thread that has one, normally the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    }, delayMillis);
                }

                if (emptyView != null) {
                    if (itemCount == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Inflates the ad view with the container's layout params without attaching it, then asks
     * AdManager to fill it. The callbacks act on the holder passed here.
     */
    private void loadAd(final FontPackViewHolder holder) {
        adView = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.layout_font_ad_advanced, holder.nativeAdContainer, false);

        // load() attaches the filled view to the holder and hides the spinner. destroy() hides
        // both ad areas when loading fails. show() does nothing.
        AdHandler adHandler = new AdHandler() {
            @Override
            public void load(AdNetwork adNetwork) {

                if (holder != null) {
                    holder.nativeAdContainer.setVisibility(View.VISIBLE);

                    // Add the ad view to native ad container.
                    ViewParent parent = adView.getParent();
                    if (parent != null) {
                        ((ViewGroup) parent).removeView(adView);
                    }

                    holder.nativeAdContainer.addView(adView);
                    holder.adLoadingLayout.setVisibility(View.GONE);
                    Logger.info("FontPackAdapter", "recordHolderAds != null");
                }

                Logger.info("FontPackAdapter", "OnLoaded");
            }

            @Override
            public void destroy() {

                if (holder != null) {
                    holder.nativeAdContainer.setVisibility(View.GONE);
                    holder.adLoadingLayout.setVisibility(View.GONE);
                }

                Logger.info("FontPackAdapter", "OnLoadFail");
            }

            @Override
            public void show() {

            }
        };

        // When the feature flag is on, a native ad (second native id, layout two, 100dp thumb) is
        // loaded; otherwise a 100dp banner. Both use the activity's firstAdId.
        if (AdManager.getInstance().isFeatureEnabled()) {
            AdManager.getInstance()
                    .loadNativeAd(activity, adView, AdManager.getInstance().getNativeAdSecond(),
                            AdManager.getInstance().getLayoutTwo(), ThumbHeight.HEIGHT_100DP, adHandler,
                            activity.firstAdId);
        } else {
            AdManager.getInstance()
                    .loadBannerAd(activity, adView, CardHeight.HEIGHT_100DP, adHandler, activity.firstAdId);
        }
    }
}
