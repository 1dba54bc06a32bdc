/*
 * Feeds a RecyclerView with one cell per sticker pack, each showing the pack's back thumbnail.
 * onCreateViewHolder hands off to createHolder, which inflates item_sticker and gives the holder
 * the adapter's activity for Glide; onBindViewHolder hands off to bindHolder, which runs the base
 * binding and then loads the pack at that position into the holder.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter.sticker;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import lansatix.adapter.ItemAdapter;
import lansatix.adapter.ItemViewHolder;

import com.privoza.networklibs.core.model.ListSticker;
import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

public class ListStickerNewAdapter extends ItemAdapter<ListSticker, ListStickerNewAdapter.ListStickerNewHolder> {


    public ListStickerNewAdapter(Activity activity, List<ListSticker> list) {
        super(activity, list);
    }

    public void bindHolder(@NonNull ListStickerNewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // items comes from the base adapter; position must lie inside its bounds or get throws.
        holder.bind(items.get(position));
    }

    @NonNull
    public ListStickerNewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sticker, parent, false);
        return new ListStickerNewHolder(view, activity);
    }

    public class ListStickerNewHolder extends ItemViewHolder<ListSticker> {
        private Context context;

        @BindView(R.id.imgSticker)
        ImageView imgSticker;

        ListStickerNewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            // Runs once per holder, so the 170 by 120 size stays when the holder is recycled for
            // other packs.
            resizeView(imgSticker, 170, 120);
        }

        public void bind(ListSticker item) {

            // The same no-thumb icon shows while loading, when the load fails and when the URL is
            // null; both the source data and the cropped result are kept in the disk cache.
            RequestOptions glideOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .placeholder(R.drawable.icon_no_thumb_sticker_popup_sticker)
                    .error(R.drawable.icon_no_thumb_sticker_popup_sticker)
                    .fallback(R.drawable.icon_no_thumb_sticker_popup_sticker);

            String thumbBack = item.getThumbBack();

            // Glide is tied to the holder's context, which is the adapter's activity, and each new
            // result fades in with anim_fade_in.
            Glide.with(context)
                    .load(thumbBack)
                    .apply(glideOptions)
                    .transition(GenericTransitionOptions.with(R.anim.anim_fade_in))
                    .into(imgSticker);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull ListStickerNewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @NonNull
    @Override
    public ListStickerNewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
