/*
 * Lists image folders with name, path and thumbnail, forwards row taps as positions to
 * OnFolderClickListener, and embeds one native ad inside the row at position 1. The ad layout is
 * inflated once per adapter and kept in adLayout. Each bind of position 1 moves it into that
 * holder's container, while binds at other positions empty and hide their containers, so recycled
 * rows never show it. adLoaded records whether the ad handler has reported a load, and releaseAds
 * destroys the ads registered under adTag.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.ads.NativeAdViews;
import com.FenleVan.VideoMakerSlideshow.model.ImageFolder;
import com.FenleVan.VideoMakerSlideshow.util.ScreenScaler;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import ads.AdManager;
import lansatix.ThumbHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.DeviceUtils;
import lansatix.util.Logger;

import java.io.File;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
    /**
     * Static, so it is built once when the class loads, and every FolderAdapter instance loads and
     * releases ads under the same tag.
     */
    private static final String adTag = System.currentTimeMillis() + "001";

    private Context context;
    private OnFolderClickListener listener;
    private List<ImageFolder> folders;
    /**
     * A single ad view shared across binds; it is created on the first bind of position 1 and
     * reused afterwards.
     */
    private LinearLayout adLayout = null;
    /**
     * Set by the handler's load callback and cleared by destroy; it decides whether a later bind
     * shows the ad's root layout.
     */
    private boolean adLoaded = false;

    // Clicks on the ad container are intentionally ignored
    private static void onViewClick(final View view) {
    }

    public FolderAdapter(Context context, List<ImageFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setOnFolderClickListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
        return new FolderViewHolder(view);
    }

    // The native ad is shown only below the item at position 1
    private void bindFooter(int position, final FolderViewHolder holder) {
        if (holder == null)
            return;
        if (position == 1) {
            if (adLayout == null) {
                // Inflated with no parent so it can be attached to whichever holder later binds
                // position 1.
                adLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_ad_advanced, null);
                AdHandler adHandler = new AdHandler() {
                    @Override
                    public void load(AdNetwork adNetwork) {
                        adLoaded = true;
                        // A view can have only one parent, and addView throws if the child is
                        // still attached elsewhere, so the layout is detached before it is added.
                        ViewParent viewParent = adLayout.getParent();
                        if (viewParent != null) {
                            ((ViewGroup) viewParent).removeView(adLayout);
                        }
                        // holder is the one captured on the first bind of position 1, so the
                        // loaded ad is attached to that holder's container.
                        holder.adContainer.addView(adLayout);
                        holder.adContainer.setVisibility(View.VISIBLE);
                        holder.adRootLayout.setVisibility(View.VISIBLE);
                        Logger.log("FolderAdapter", "recordHolderAds != null");
                        Logger.log("FolderAdapter", "OnLoaded");
                    }

                    @Override
                    public void show() {

                    }

                    @Override
                    public void destroy() {
                        adLoaded = false;
                        Logger.log("AlbumAdapterExtends", "OnLoadFail");
                    }
                };

                // With the feature disabled, no load is requested and adLoaded stays false, so
                // later binds show the container but never its root layout.
                if (AdManager.getInstance().isFeatureEnabled()) {
                    AdManager.getInstance().loadNativeAd((Activity) context, adLayout,
                            NativeAdViews.createAdmobAppInstall100((Activity) context),
                            NativeAdViews.createFacebookAdvancedNative((Activity) context),
                            ThumbHeight.HEIGHT_100DP,
                            adHandler, adTag);
                }
            } else {
                // On reuse, the existing ad view is moved from its previous row into this one, and
                // the root layout is revealed only if a load has already been reported.
                ViewParent viewParent = adLayout.getParent();
                if (viewParent != null) {
                    ((ViewGroup) viewParent).removeView(adLayout);
                }
                holder.adContainer.addView(adLayout);
                holder.adContainer.setVisibility(View.VISIBLE);
                if (adLoaded) {
                    holder.adRootLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.adContainer.removeAllViews();
            holder.adContainer.setVisibility(View.GONE);
            holder.adRootLayout.setVisibility(View.GONE);
        }

        // Giving the container a listener makes it clickable, so taps on the ad area are consumed
        // there and never reach the row's folder click listener.
        holder.adContainer.setOnClickListener(v -> onViewClick(v));

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        FolderViewHolder folderViewHolder = (FolderViewHolder) holder;
        // Uses the holder's adapter position rather than the position argument, for both the
        // folder lookup and the ad decision.
        int pos = folderViewHolder.getAdapterPosition();

        folderViewHolder.bind(folders.get(pos));
        bindFooter(pos, folderViewHolder);
    }

    @Override
    public int getItemCount() {
        return folders != null ? folders.size() : 0;
    }

    public void releaseAds() {
        AdManager.getInstance().destroyAds(adTag);
    }

    public interface OnFolderClickListener {
        void onFolderClick(int position);
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private ImageView nextIcon;
        private TextView nameView;
        private TextView pathView;
        private LinearLayout adRootLayout,adContainer;

        FolderViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tvNameFolder);
            pathView = view.findViewById(R.id.tvPathFolder);
            thumbView = view.findViewById(R.id.imgFolder);
            nextIcon = view.findViewById(R.id.imgNext);
            adRootLayout = view.findViewById(R.id.linear_root_ad_pick_img);
            adContainer = view.findViewById(R.id.linear_ad_pick_folder_img);
            ScreenScaler.scaleLayout(nextIcon, 16, 30);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFolderClick(getAdapterPosition());
                    }
                }
            });
        }

        private void bind(ImageFolder folder) {
            nameView.setText(folder.getName());
            pathView.setText(folder.getPath());
            DeviceUtils.loadImage(context, thumbView, new File(folder.getThumbnailPath()), 150);
        }
    }
}
