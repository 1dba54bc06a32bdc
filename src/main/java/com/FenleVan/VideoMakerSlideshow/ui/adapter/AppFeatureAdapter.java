/*
 * Lists MoreApp entries, showing each one's icon loaded from its image URL, its name and its
 * description. onCreateViewHolder inflates the item layout, and onBindViewHolder passes the entry
 * at the bound position to the holder's bindApp. bindApp first sizes the icon and download images,
 * then fills the icon and the two texts. The items list and the inflater and activity fields come
 * from the ItemAdapter base class.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.privoza.networklibs.core.model.MoreApp;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import lansatix.adapter.ItemAdapter;
import lansatix.adapter.ItemViewHolder;
import lansatix.util.DeviceUtils;

import java.util.List;

public class AppFeatureAdapter extends ItemAdapter<MoreApp, AppFeatureAdapter.AppFeatureHolder> {



    public AppFeatureAdapter(Activity activity, List<MoreApp> items) {
        super(activity, items);
    }

    @NonNull
    @Override
    public AppFeatureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_app_feature, parent, false);
        return new AppFeatureHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppFeatureHolder holder, int position) {
        // The base class binding runs first, and the holder's own fields are filled after it.
        super.onBindViewHolder(holder, position);
        holder.bindApp(items.get(position));
    }

    public class AppFeatureHolder extends ItemViewHolder<MoreApp> {

        @BindView(R.id.img_app_icon)
        ImageView imgAppIcon;

        @BindView(R.id.txt_app_name)
        TextView txtAppName;

        @BindView(R.id.txt_app_describe)
        TextView txtAppDescribe;

        @BindView(R.id.txt_app_ad)
        TextView txtAppAd;

        @BindView(R.id.img_download)
        ImageView imgDownload;

        @BindView(R.id.rl_item_app_feature)
        RelativeLayout rlItemAppFeature;


        /**
         * The constructor is private but still reachable from the enclosing adapter, and
         * onCreateViewHolder is where holders are created.
         */
        private AppFeatureHolder(View itemView) {
            super(itemView);
        }

        public void bindApp(MoreApp moreApp) {
            // Both size pairs are square, 80 by 80 for the icon and 54 by 54 for the download
            // image. They are applied again on every bind, before the image is requested.
            resizeView(imgAppIcon, 80, 80);
            resizeView(imgDownload, 54, 54);
            // The image is requested through DeviceUtils with the adapter's activity and the
            // entry's image URL.
            DeviceUtils.loadImage(activity, imgAppIcon, moreApp.getUrlImage());
            txtAppName.setText(moreApp.getName());
            txtAppDescribe.setText(moreApp.getDescription());
        }
    }
}
