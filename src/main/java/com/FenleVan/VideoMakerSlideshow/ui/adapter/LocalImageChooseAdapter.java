/*
 * Shows the user's chosen local photos as square thumbnails of one fixed size, and reports taps on
 * each item's remove icon to the caller. The adapter only reads the LocalImage list it was given.
 * A RemoveListener set through setListener receives the tapped row's adapter position, and any
 * change to the list and the matching notify call happen outside this class.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.util.DisplayUtils;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.util.List;

import lansatix.util.DeviceUtils;

public class LocalImageChooseAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<LocalImage> listLocalImage;
    private int thumbSize;
    private RemoveListener listener;

    public LocalImageChooseAdapter(Context context, List<LocalImage> listLocalImage) {
        this.context = context;
        this.listLocalImage = listLocalImage;
        // Computed once in the constructor from 70 dp, so each holder's layout size and each
        // thumbnail request share one pixel value.
        this.thumbSize = DisplayUtils.dpToPx(context, 70);
    }

    public void setListener(RemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo_choose, parent, false);
        return new ChooseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against a null list and a position past the end, so a bind arriving after the
        // list shrank draws nothing instead of throwing.
        if (listLocalImage != null && position < listLocalImage.size()) {
            String path = listLocalImage.get(position).getPath();
            // Items with an empty path skip the load, and the image view is not cleared here.
            if (!DeviceUtils.isEmpty(path)) {
                DeviceUtils.loadThumbnail(context, ((ChooseViewHolder) holder).imgChoose, new File(path), thumbSize);
            }
        }
    }

    @Override
    public int getItemCount() {
        return listLocalImage != null ? listLocalImage.size() : 0;
    }

    class ChooseViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgRemove;
        private ImageView imgChoose;

        ChooseViewHolder(View itemView) {
            super(itemView);
            imgRemove = (ImageView) itemView.findViewById(R.id.imgRemove);
            imgChoose = (ImageView) itemView.findViewById(R.id.imgChoose);
            // Sizing the view once per holder fixes each cell to thumbSize by thumbSize before any
            // image arrives.
            imgChoose.getLayoutParams().width = thumbSize;
            imgChoose.getLayoutParams().height = thumbSize;
            imgRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read at click time, so the index matches the row's
                        // current place even after earlier items were removed. RecyclerView can
                        // return NO_POSITION (-1) while the row is being laid out or removed.
                        listener.onRemoveClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Callback for the remove icon; the adapter only forwards the position.
     */
    public interface RemoveListener {
        void onRemoveClick(int position);
    }
}
