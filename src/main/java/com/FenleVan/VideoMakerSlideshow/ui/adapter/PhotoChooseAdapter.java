/*
 * Shows the chosen media as square thumbnails, each with a remove button, and forwards remove taps
 * to an optional PhotoRemoveListener. The thumbnail side is computed once in the constructor from
 * 70dp and applied to each view holder when it is created, never in bind. Rows whose id is 0 load
 * their image from the file path. Other rows get a MediaStore micro thumbnail looked up by id. The
 * adapter never changes its own list.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.util.DisplayUtils;
import lansatix.util.DeviceUtils;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

public class PhotoChooseAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Video> videos;
    private PhotoRemoveListener listener;
    /**
     * Side of each square thumbnail in pixels, from DisplayUtils.dpToPx with 70. It is computed
     * once per adapter so holders don't repeat the work.
     */
    private int thumbnailSize;

    public PhotoChooseAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
        thumbnailSize = DisplayUtils.dpToPx(PhotoChooseAdapter.this.context, 70);
    }

    public void setListener(PhotoRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Delegates to createPhotoViewHolder, which is public and returns the concrete holder
        // type.
        return createPhotoViewHolder(viewGroup, i);
    }

    public PhotoChooseViewHolder createPhotoViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_photo_choose, viewGroup, false);
        return new PhotoChooseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ((PhotoChooseViewHolder) viewHolder).bind(videos.get(i));
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    class PhotoChooseViewHolder extends RecyclerView.ViewHolder {
        private ImageView chooseImage, removeButton;

        PhotoChooseViewHolder(View itemView) {
            super(itemView);

            removeButton = itemView.findViewById(R.id.imgRemove);
            chooseImage = itemView.findViewById(R.id.imgChoose);

            // set layout params
            chooseImage.getLayoutParams().width = thumbnailSize;
            chooseImage.getLayoutParams().height = thumbnailSize;

            // Both dimensions are fixed here, once per holder, and bind never changes them.
            // Recycled holders therefore keep the same size.
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind, so it
                    // reflects any moves in the list since the row was bound.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        // The position is passed as reported by getAdapterPosition(). The adapter does not remove
                        // anything itself.
                        listener.onRemoveClick(position);
                    }
                }
            });
        }

        private void bind(Video video) {
            // Id 0 means the image is loaded from the path. Any other id is passed to MediaStore
            // as a video id.
            if (video.getId() == 0) {
                DeviceUtils.loadThumbnail(context, chooseImage, video.getPath());
            } else{
                ContentResolver crThumb = PhotoChooseAdapter.this.context.getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // MICRO_KIND is MediaStore's smallest thumbnail kind. A sample size of 1 decodes
                // it without downsampling.
                Bitmap curThumb = android.provider.MediaStore.Video.Thumbnails.getThumbnail(crThumb, video.getId(),
                    android.provider.MediaStore.Video.Thumbnails.MICRO_KIND, options);
                chooseImage.setImageBitmap(curThumb);
            }
        }
    }

    /**
     * Receives the tapped row's index. Any change to the list, and the matching notify call on
     * this adapter, happen on the listener's side.
     */
    public interface PhotoRemoveListener {
        void onRemoveClick(int position);
    }
}
