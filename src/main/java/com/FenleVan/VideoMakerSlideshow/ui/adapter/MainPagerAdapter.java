/*
 * Supplies a two-page pager: page 0 is a VideoGalleryFragment and page 1 an Mp3GalleryFragment,
 * with titles read from string resources through the stored context.
 */
package com.FenleVan.VideoMakerSlideshow.ui.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.FenleVan.VideoMakerSlideshow.ui.fragment.gallery.Mp3GalleryFragment;
import com.FenleVan.VideoMakerSlideshow.ui.fragment.gallery.VideoGalleryFragment;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 falls to the MP3 page; FragmentPagerAdapter calls this only
        // when no fragment exists yet for a position, so a swipe does not create a new instance
        // each time.
        if (position == 0) {
            return new VideoGalleryFragment();
        } else {
            return new Mp3GalleryFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.text_video_gallery);
            case 1:
                return context.getString(R.string.text_mp3_gallery);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
