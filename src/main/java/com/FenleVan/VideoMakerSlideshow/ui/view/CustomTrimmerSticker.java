/*
 * A horizontal strip of LocalImage items, built by inflating custom_trimmer_sticker into this
 * layout and showing the items in a horizontal RecyclerView through TrimmerStickerAdapter. Every
 * constructor ends in initViews, which hands the adapter this view's own localImages list.
 * setLocalImages later refills that same list in place and notifies the adapter, so the view and
 * the adapter share one list object.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.TrimmerStickerAdapter;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;

public class CustomTrimmerSticker extends LinearLayout {

    /**
     * Initialised at declaration, so it already exists when initViews passes it to the adapter
     * from inside the constructor.
     */
    private ArrayList<LocalImage> localImages = new ArrayList<>();

    private RecyclerView recyclerView;
    private TrimmerStickerAdapter adapter;

    public CustomTrimmerSticker(Context context) {
        this(context, null);
    }

    public CustomTrimmerSticker(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTrimmerSticker(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setLocalImages(ArrayList<LocalImage> arrayList){
        // A null argument is ignored and the current images stay shown. An empty list clears the
        // strip. The contents are copied rather than the field reassigned, so the adapter keeps
        // reading the same list.
        if (localImages != null && arrayList != null){
            localImages.clear();
            localImages.addAll(arrayList);
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added explicitly, so dogStat is the inflated
        // root rather than this layout.
        View dogStat = inflater.inflate(R.layout.custom_trimmer_sticker, this, false);
        addView(dogStat);

        recyclerView = dogStat.findViewById(R.id.recyclerImage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TrimmerStickerAdapter(context, localImages);
        recyclerView.setAdapter(adapter);
    }
}
