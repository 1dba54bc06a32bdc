/*
 * Lists online themes, each shown as a name and a thumbnail loaded with Glide. The thumbnail URL
 * is built from NetworkConfig's base URL, a fixed themes path and the theme's thumb name. Holders
 * get the adapter's activity as their Glide context. A tap on the item container reports the
 * holder's adapter position to the listener, which must be set before then.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.OnClick;

import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.privoza.networklibs.NetworkConfig;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import lansatix.adapter.ItemAdapter;
import lansatix.adapter.ItemViewHolder;

import java.util.List;

public class ThemeNewMenuAdapter extends
        ItemAdapter<ThemeOnline, ThemeNewMenuAdapter.ThemeNewMenuHolder> {
    /**
     * Must be set before any tap, because onClick calls it without a null check.
     */
    private OnThemeSelectedListener listener;

    public ThemeNewMenuAdapter(Activity activity, List<ThemeOnline> items) {
        super(activity, items);
    }

    @NonNull
    @Override
    public ThemeNewMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_category_detail, parent, false);
        // The adapter's activity is handed to the holder to serve as its Glide context.
        return new ThemeNewMenuHolder(view, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeNewMenuHolder holder, int position) {
        // The base class binding runs before the name and thumbnail are filled.
        super.onBindViewHolder(holder, position);
        holder.bindTheme(items.get(position));
    }

    public class ThemeNewMenuHolder extends ItemViewHolder<ThemeOnline> {

        @BindView(R.id.imgCategory)
        ImageView imgCategory;

        @BindView(R.id.imgDown)
        ImageView imgDown;

        @BindView(R.id.tvNameCategory)
        TextView tvNameCategory;
        private Context context;

        ThemeNewMenuHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
        }

        public void bindTheme(ThemeOnline theme) {
            tvNameCategory.setText(theme.getName());
            // Disk caching covers all cache strategies, the image is centre-cropped, and the same
            // drawable is shown while loading and when loading fails.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.img_category_detail)
                    .error(R.drawable.img_category_detail)
                    .fallback(R.drawable.img_category_detail);
            // The parts are joined with no separator added. A thumb of rain.jpg gives the base URL
            // followed directly by App/VideoEditor/Themes/Thumb/rain.jpg, so the base must end in
            // a slash for the path to join correctly.
            String urlThumb = NetworkConfig.getBaseUrl() + "App/VideoEditor/Themes/Thumb/" + theme.getThumb();
            // Loading into imgCategory replaces any request still pending on that view, so a
            // reused holder does not show the previous theme's thumbnail once the new one arrives.
            Glide.with(context)
                    .load(urlThumb)
                    .apply(options)
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(imgCategory);

        }

        @OnClick(R.id.container)
        void onClick(View view) {
            // The container is the only id handled. A click reports the current adapter position,
            // not the position at bind time.
            switch (view.getId()) {
                case R.id.container:
                    listener.onThemeSelected(getAdapterPosition());
                    break;
            }
        }
    }

    public void setListener(OnThemeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnThemeSelectedListener {
        void onThemeSelected(int position);
    }
}
