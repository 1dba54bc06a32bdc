/*
 * Lists one sticker pack's images as a four-column recycler grid. The pack comes from newInstance
 * or, after recreation, from the fragment arguments. Each onCreateView builds a fresh list and
 * adapter and fills the list with the same pack once per image, so the adapter sees totalImage
 * items and can pick each image by position. Unlike the layout, which is inflated and bound once
 * per instance, the list is rebuilt on every view creation, so entries never pile up.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.FenleVan.VideoMakerSlideshow.ui.adapter.sticker.ListStickerNewThumbAdapter;
import com.privoza.networklibs.core.model.ListSticker;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerNewFragment extends Fragment {

    private View rootView;
    /**
     * Holds the same pack repeated, one entry per image; replaced on every onCreateView.
     */
    private List<ListSticker> stickers;
    private ListStickerNewThumbAdapter adapter;
    private ListSticker sticker;
    @BindView(R.id.recycler_sticker_new) RecyclerView recyclerStickerNew;

    public static StickerPagerNewFragment newInstance(ListSticker sticker) {
        StickerPagerNewFragment stickerPagerNewFragment = new StickerPagerNewFragment();
        stickerPagerNewFragment.sticker = sticker;
        Bundle args = new Bundle();
        args.putParcelable("sticker", sticker);
        stickerPagerNewFragment.setArguments(args);
        return stickerPagerNewFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the pack from the arguments when the fragment was recreated without going
        // through newInstance.
        if (sticker == null && getArguments() != null) sticker = getArguments().getParcelable("sticker");
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_sticker_pager_new, container, false);
            ButterKnife.bind(this, rootView);
        }
        // Runs even when rootView is reused, so the recycler always gets a new manager and
        // adapter.
        setupRecycler();
        populateAdapter();
        return rootView;
    }

    private void setupRecycler() {
        stickers = new ArrayList<>();
        adapter = new ListStickerNewThumbAdapter(getActivity(), stickers);
        recyclerStickerNew.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerStickerNew.setAdapter(adapter);
    }

    private void populateAdapter() {
        if (sticker != null) {
            // A pack with 12 images adds 12 references to the same object, giving 12 cells; a
            // count of 0 or less leaves the grid empty.
            for (int i = 0; i < sticker.getTotalImage(); i++) {
                stickers.add(sticker);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
