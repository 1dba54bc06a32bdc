/*
 * Lists MoreApp entries as menu tiles that show a background image loaded from each entry's URL
 * and the entry's name. A tap on a tile's container is reported to the listener as the holder's
 * adapter position. The listener must be set with setListener before any tile can be tapped.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.privoza.networklibs.core.model.MoreApp;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import lansatix.adapter.ItemAdapter;
import lansatix.adapter.ItemViewHolder;
import lansatix.util.DeviceUtils;

import java.util.List;

public class AppFeatureMenuAdapter extends ItemAdapter<MoreApp, AppFeatureMenuAdapter.AppFeatureHolder> {

    /**
     * Required before the first tap, because onClickView calls it without checking for null.
     */
    private OnAppFeatureSelectedListener listener;

    public AppFeatureMenuAdapter(Activity activity, List<MoreApp> items) {
        super(activity, items);
    }

    @NonNull
    @Override
    public AppFeatureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_app_feature_menu, parent, false);
        return new AppFeatureHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppFeatureHolder holder, int position) {
        // The base class binding runs before the name and image are filled in.
        super.onBindViewHolder(holder, position);
        holder.bindApp(items.get(position));
    }

    public class AppFeatureHolder extends ItemViewHolder<MoreApp> {

        @BindView(R.id.img_background)
        ImageView imgBackground;

        @BindView(R.id.txt_nam_app)
        TextView txtNamApp;

        /**
         * Private, but the enclosing adapter can still create holders through it in
         * onCreateViewHolder.
         */
        private AppFeatureHolder(View itemView) {
            super(itemView);
        }

        public void bindApp(MoreApp moreApp) {
            txtNamApp.setText(moreApp.getName());
            // The background is requested through DeviceUtils with the adapter's activity and the
            // entry's image URL.
            DeviceUtils.loadImage(activity, imgBackground, moreApp.getUrlImage());
        }

        @OnClick(R.id.ctr_app_feature)
        public void onClickView() {
            // Reports the holder's current adapter position, not the position it had when it was
            // bound.
            listener.onAppFeatureSelected(getAdapterPosition());
        }
    }

    public void setListener(OnAppFeatureSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnAppFeatureSelectedListener {
        void onAppFeatureSelected(int position);
    }
}
