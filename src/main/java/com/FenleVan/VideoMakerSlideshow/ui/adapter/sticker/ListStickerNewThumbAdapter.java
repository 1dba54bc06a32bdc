/*
 * Feeds a RecyclerView with numbered thumbnail images of one sticker pack fetched from the server.
 * The create and bind callbacks delegate to createHolder and bindHolder; the holder builds each
 * image URL from the item's folder and its own adapter position, sizes the view and leaves loading
 * to DeviceUtils.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter.sticker;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import lansatix.adapter.ItemAdapter;
import lansatix.adapter.ItemViewHolder;
import lansatix.util.DeviceUtils;

import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.model.ListSticker;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

public class ListStickerNewThumbAdapter extends ItemAdapter<ListSticker, ListStickerNewThumbAdapter.ListStickerNewThumbHolder> {

    public ListStickerNewThumbAdapter(Activity activity, List<ListSticker> list) {
        super(activity, list);
    }

    public void bindHolder(@NonNull ListStickerNewThumbHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(items.get(position));
    }

    @NonNull
    public ListStickerNewThumbHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sticker, parent, false);
        return new ListStickerNewThumbHolder(view);
    }

    public class ListStickerNewThumbHolder extends ItemViewHolder<ListSticker> {

        @BindView(R.id.imgSticker)
        ImageView imgSticker;

        private ListStickerNewThumbHolder(View itemView) {
            super(itemView);
        }

        /**
         * For folder F at position 0 the URL is the base URL followed by
         * App/VideoEditor/Stickers/Sticker_List_Thumb/F/image_1.png; if getAdapterPosition returns
         * NO_POSITION (-1) the name becomes image_0.png.
         */
        public void bind(ListSticker item) {
            // Image index follows the holder's position in the list
            String url = NetworkConfig.getBaseUrl() + "App/VideoEditor/Stickers/Sticker_List_Thumb/" + item.getFolder() + "/"
                    + "image_" + (getAdapterPosition() + 1) + ".png";
            // The 80 by 80 size is applied on every bind, not once when the holder is built.
            resizeView(imgSticker, 80, 80);

            // The no-sticker icon is handed to DeviceUtils.loadImage along with the built URL.
            DeviceUtils.loadImage(activity, imgSticker, url, R.drawable.icon_no_sticker_popup_sticker);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ListStickerNewThumbHolder holder, int position) {
        bindHolder(holder, position);
    }

    @NonNull
    @Override
    public ListStickerNewThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
