/*
 * Lists video folders with name, video count and a MediaStore micro thumbnail, and inserts a
 * native ad row at adapter position 1. Positions shift around that row: the item count is the
 * folder count plus one, and rows after the ad look up one folder earlier. Each bind installs a
 * click listener that reports the folder index, not the adapter position, to
 * OnVideoFolderClickListener. releaseAds destroys every ad loaded under adTag.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.ads.NativeAdViews;
import com.FenleVan.VideoMakerSlideshow.model.VideoFolder;
import com.FenleVan.VideoMakerSlideshow.util.ScreenScaler;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import ads.AdManager;
import lansatix.ThumbHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.DeviceUtils;

import java.util.List;

public class VideoFolderAdapter extends RecyclerView.Adapter {
    /**
     * Static, so it is fixed when the class loads and shared by every instance of this adapter.
     */
    private static final String adTag = System.currentTimeMillis() + "123";
    private OnVideoFolderClickListener listener;

    private List<VideoFolder> videoFolders;

    private Context context;

    public VideoFolderAdapter(Context context, List<VideoFolder> videoFolders) {
        this.context = context;
        this.videoFolders = videoFolders;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 comes from getItemViewType only for position 1; every other position
        // inflates a folder row.
        if (viewType == 0)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.item_folder_video, parent, false);
            return new VideoFolderViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_ad_advanced, parent, false);
            return new AdViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by holder class, which matches the view type picked in
        // onCreateViewHolder.
        if (holder instanceof VideoFolderViewHolder) {
            // Position 1 holds the ad, so later rows map one folder back
            if (position > 1)
            {
                // With 3 folders there are 4 rows: row 0 shows folder 0, row 1 is the ad, row 2
                // shows folder 1 and row 3 shows folder 2.
                position --;
            }
            final int finalPosition = position;
            ((VideoFolderViewHolder) holder).bind(videoFolders.get(finalPosition));
            ((VideoFolderViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                    {
                        // finalPosition is the folder index after the shift, so a tap on row 2
                        // reports folder 1.
                        listener.onFolderClick(finalPosition);
                    }
                }
            });
        } else {
            ((AdViewHolder) holder).loadAd((Activity) context);
        }
    }

    @Override
    public int getItemCount() {
        // No folders means no rows, ad included; with one folder there are two rows, the folder at
        // 0 and the ad at 1.
        return (videoFolders != null && videoFolders.size() != 0) ? videoFolders.size() + 1 : 0;
    }

    public void releaseAds() {
        AdManager.getInstance().destroyAds(adTag);
    }

    private class VideoFolderViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView countView;
        private ImageView thumbView;
        private ImageView nextIcon;

        VideoFolderViewHolder(View view) {

            super(view);
            nameView = view.findViewById(R.id.tvNameFolder);
            countView = view.findViewById(R.id.tvNumberVideo);
            thumbView = view.findViewById(R.id.imgFolder);
            nextIcon = view.findViewById(R.id.imgNext);
            ScreenScaler.scaleLayout(nextIcon, 16, 30);
        }

        private void bind(VideoFolder folder) {
            nameView.setText(folder.getName());
            // The count is passed as a string into the formatted resource.
            countView.setText(context.getString(R.string.text_number_video, "" + folder.getVideos().size()));

            ContentResolver crThumb = context.getContentResolver();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;

            // The first video's MediaStore id supplies the folder thumbnail, and the call runs
            // synchronously on every bind.
            Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(crThumb, folder.getVideos().get(0).getId(),
                    MediaStore.Video.Thumbnails.MICRO_KIND, options);

            thumbView.setImageBitmap(curThumb);
        }
    }

    public void setOnVideoFolderClickListener(OnVideoFolderClickListener listener) {
        this.listener = listener;
    }

    public interface OnVideoFolderClickListener {
        void onFolderClick(int position);
    }

    @Override
    public int getItemViewType(int position) {
        if (position != 1)
        {
            return 0;
        }
        return 1;
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout adLayout;
        /**
         * Kept per holder: once a load is reported, later binds of this holder skip the request,
         * while a new holder for the ad row starts a fresh load.
         */
        private boolean adLoaded = false;

        AdViewHolder(View view) {
            super(view);
            adLayout = (LinearLayout) view.findViewById(R.id.layout_ad_advanced);
            // Sets a top margin of dpToPx(10) on the ad layout, with the other three sides at 0.
            int margin = (int) DeviceUtils.dpToPx(10.0F, context);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) adLayout.getLayoutParams();

            marginLayoutParams.setMargins(0,margin,0,0);
            adLayout.setLayoutParams(marginLayoutParams);
        }


        void loadAd(Activity activity) {
            // Until the handler's load callback fires, every bind of this holder issues another
            // loadNativeAd request under adTag.
            if (!adLoaded) {
                AdManager.getInstance().loadNativeAd(activity, adLayout,
                        NativeAdViews.createAdmobAppInstall100(activity),
                        NativeAdViews.createFacebookAdvancedNative(activity),
                        ThumbHeight.HEIGHT_100DP,
                        new AdHandler() {
                            @Override
                            public void load(AdNetwork adNetwork) {
                                adLoaded = true;
                            }

                            @Override
                            public void show() {

                            }

                            @Override
                            public void destroy() {

                            }
                        }, adTag);
            }
        }
    }
}
