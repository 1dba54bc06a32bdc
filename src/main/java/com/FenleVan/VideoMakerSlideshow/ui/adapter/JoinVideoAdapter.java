/*
 * Shows a list of videos as selectable rows, each with a thumbnail and a duration label, and marks
 * one of them as selected. The selection is kept in two places: selectedPosition, and each Video's
 * own selected flag. setSelectedPosition clears the old flag, sets the new one and redraws every
 * row, and bind reads the flag back into the row's selected view. A row tap first moves the
 * selection and then reports the new index to the optional JoinVideoClickListener.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;
import lansatix.util.DeviceUtils;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;

public class JoinVideoAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Video> videos;
    /**
     * Index of the Video whose selected flag is set. It starts at 0, and the constructor applies
     * that to the list.
     */
    private int selectedPosition = 0;
    private JoinVideoClickListener listener;

    public JoinVideoAdapter(Context context, ArrayList<Video> videos) {
        this.context = context;
        this.videos = videos;
        // Clears and then sets the flag on index 0, so the first video starts out selected. A null
        // or empty list is left untouched.
        setSelectedPosition(0);
    }

    public void setListener(JoinVideoClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_join_video, viewGroup, false);
        return new JoinVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((JoinVideoViewHolder) viewHolder).bind(videos.get(i));
    }

    /**
     * Unsets the flag at the old index, sets it at position, then refreshes all rows because bind
     * reads the flag from the model. position must be a valid index of videos. Passing the current
     * index clears the same video and sets it again, so it stays selected.
     */
    public void setSelectedPosition(int position) {
        if (videos == null || videos.isEmpty())
            return;
        videos.get(selectedPosition).setSelected(false);
        videos.get(position).setSelected(true);
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return videos == null ? 0 : videos.size();
    }

    private class JoinVideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView durationText;
        private View selectedView;

        JoinVideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imgVideo);
            durationText = itemView.findViewById(R.id.tvDuration);
            selectedView = itemView.findViewById(R.id.view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is returned while the row is being removed or layout is pending.
                    // The tap is ignored then.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    setSelectedPosition(position);
                    if (listener != null) {
                        // selectedPosition has just been updated, so the listener receives the
                        // tapped index.
                        listener.onVideoClick(selectedPosition);
                    }
                }
            });

        }

        void bind(Video video) {
            // With id 0 the thumbnail is loaded from the file path. Any other id is used as a
            // MediaStore video id.
            if (video.getId() == 0) {
                selectedView.setSelected(video.isSelected());
                // The duration is divided by 1000 before it is formatted.
                durationText.setText(TimeFormatter.formatMinutesSeconds(video.getDuration() / 1000));
                DeviceUtils.loadThumbnail(context, thumbnail, video.getPath());
            } else{
                selectedView.setSelected(video.isSelected());
                durationText.setText(TimeFormatter.formatMinutesSeconds(video.getDuration() / 1000));
                ContentResolver cr = context.getContentResolver();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes the thumbnail without downsampling.
                options.inSampleSize = 1;
                // MINI_KIND asks MediaStore for its larger thumbnail kind. The call blocks inside
                // bind, so the bitmap is set before the row is shown.
                Bitmap curThumb = MediaStore.Video.Thumbnails.getThumbnail(cr, video.getId(),
                    MediaStore.Video.Thumbnails.MINI_KIND, options);
                thumbnail.setImageBitmap(curThumb);
            }
        }
    }

    /**
     * Receives the index of the tapped row after the selection has already moved to it.
     */
    public interface JoinVideoClickListener {
        void onVideoClick(int position);
    }
}
