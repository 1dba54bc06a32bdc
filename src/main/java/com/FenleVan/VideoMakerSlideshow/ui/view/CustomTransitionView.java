/*
 * Shows a horizontally scrolling list of transition choices, all set up from the constructor. The
 * constructor inflates the layout, gives the RecyclerView a horizontal LinearLayoutManager and an
 * adapter bound to the shared transitionItems list, then fills that list. Each entry pairs a name
 * from the array_transition_name resource with the style at the same index of transitionTypes. The
 * adapter is exposed, and item clicks are forwarded to it through the listener setter.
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

import com.FenleVan.VideoMakerSlideshow.callback.FontPickListener;
import com.FenleVan.VideoMakerSlideshow.util.IconResolver.TransitionStyle;
import com.FenleVan.VideoMakerSlideshow.model.ConfiguredItem;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.TransitionAdapter;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;
import java.util.List;

public class CustomTransitionView extends LinearLayout {

    private RecyclerView recyclerView;
    private TransitionAdapter adapter;
    /**
     * The adapter is given this same list instance, so items added to it show up once
     * notifyDataSetChanged is called.
     */
    private List<ConfiguredItem> transitionItems = new ArrayList<>();
    /**
     * Paired by index with array_transition_name, so that resource must hold no more than these 13
     * entries, or getDummyData throws ArrayIndexOutOfBoundsException.
     */
    private static final TransitionStyle[] transitionTypes = {
            TransitionStyle.NONE, TransitionStyle.RANDOM, TransitionStyle.CLOCK,
            TransitionStyle.CIRCLE, TransitionStyle.DISSOLVE, TransitionStyle.BLINDV,
            TransitionStyle.FADE, TransitionStyle.ZOOM, TransitionStyle.SLIDE,
            TransitionStyle.FLASHW, TransitionStyle.FLASHB, TransitionStyle.BLINDH,
            TransitionStyle.BOARD };


    public TransitionAdapter getAdapter() {
        return adapter;
    }

    /**
     * This can be called any time after construction, because the adapter is created in the
     * constructor.
     */
    public void setOnClickItemTransitionListener(FontPickListener onClickItemTransitionListener) {
        adapter.setListener(onClickItemTransitionListener);
    }

    public CustomTransitionView(Context context) {
        this(context, null);
    }

    public CustomTransitionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTransitionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // The layout is inflated against this view but not attached, so its root gets layout
        // params for a LinearLayout and is then added explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_transition_view,
                this,false);
        addView(view);
        recyclerView = view.findViewById(R.id.recycler_transition);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TransitionAdapter(context, transitionItems);
        recyclerView.setAdapter(adapter);
        // This must run after the adapter exists, since it ends by calling
        // adapter.notifyDataSetChanged.
        getDummyData();

    }

    private void getDummyData() {
        String[] stringsTrans = getContext().getResources().getStringArray(R.array.array_transition_name);
        for (int i = 0; i< stringsTrans.length; i++){
            ConfiguredItem configuredItem = new ConfiguredItem(stringsTrans[i], false, transitionTypes[i]);
            // Only the second entry starts enabled, which gives the list a default selection.
            if (i == 1){
                configuredItem.setEnabled(true);
            }
            transitionItems.add(configuredItem);
        }
        adapter.notifyDataSetChanged();
    }

}
