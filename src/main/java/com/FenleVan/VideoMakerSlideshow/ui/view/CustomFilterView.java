/*
 * Hosts a photo strip and a filter strip, two horizontal lists inflated from custom_filter_view,
 * plus a photo-count label. Each adapter is built on a list this view owns, so the setters refill
 * those lists in place and then call notifyDataSetChanged. Filter names come from a string array
 * resource, with the first one preselected, and click listeners are handed straight to the
 * adapters.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.callback.IndexListener;
import com.FenleVan.VideoMakerSlideshow.callback.ValueListener;
import com.FenleVan.VideoMakerSlideshow.model.FilterItem;
import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.FilterAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.PhotoFilterAdapter;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;

public class CustomFilterView extends LinearLayout {

    private RecyclerView filterRecycler;
    private FilterAdapter filterAdapter;

    /**
     * Backing list handed to FilterAdapter; it is filled in place, so the adapter sees every
     * change to it.
     */
    private ArrayList<FilterItem> filters = new ArrayList<>();

    private RecyclerView imageRecycler;
    private PhotoFilterAdapter imageAdapter;

    /**
     * Backing list handed to PhotoFilterAdapter; setLocalImages replaces its contents rather than
     * the reference.
     */
    private ArrayList<LocalImage> images = new ArrayList<>();

    private TextView countText;

    public CustomFilterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    public CustomFilterView(Context context) {
        this(context, null);
    }

    public CustomFilterView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Expects a non-empty list: the first image is marked selected, and an empty list makes get(0)
     * throw.
     */
    public void setLocalImages(ArrayList<LocalImage> images) {
        this.images.clear();
        this.images.addAll(images);
        this.images.get(0).setSelected(true);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Selects the filter in the adapter, then scrolls the list to it.
     */
    public void selectIndex(int position) {
        filterAdapter.selectFilter(position);
        filterRecycler.smoothScrollToPosition(position);
    }

    public void setOnClickItemImage(ValueListener listener) {
        imageAdapter.setFilterListener(listener);
    }

    public void setOnClickItemFilter(IndexListener listener) {
        filterAdapter.setOnFilterSelectedListener(listener);
    }

    private void initViews(Context context) {
        // Inflated with attachToRoot false and then added by hand, so the layout's root becomes a
        // single child of this LinearLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_filter_view, this, false);
        this.addView(view);

        filterRecycler = view.findViewById(R.id.recyclerFilter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(linearLayoutManager);
        filterAdapter = new FilterAdapter(context, filters);
        filterRecycler.setAdapter(filterAdapter);

        imageRecycler = view.findViewById(R.id.recyclerImage);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        imageRecycler.setLayoutManager(manager);
        imageAdapter = new PhotoFilterAdapter(context, images);
        imageRecycler.setAdapter(imageAdapter);

        // Filters are loaded before countText is looked up, but both happen in the constructor, so
        // every public method can use them.
        getDummyData();

        countText = view.findViewById(R.id.tvNumberPhoto);
    }

    private void getDummyData() {
        String[] texts = getContext().getResources().getStringArray(R.array.array_text_filter);
        // One FilterItem per string in array_text_filter, all unselected except index 0.
        for (int i = 0; i < texts.length; i++) {
            FilterItem item = new FilterItem(texts[i], false);
            if (i == 0) item.setSelected(true);
            filters.add(item);
        }
        filterAdapter.notifyDataSetChanged();
    }

    public void setNumberPhoto(int number) {
        // The count is formatted into the text_filter_total_photos string resource.
        countText.setText(getContext().getString(R.string.text_filter_total_photos,number));
    }
}
