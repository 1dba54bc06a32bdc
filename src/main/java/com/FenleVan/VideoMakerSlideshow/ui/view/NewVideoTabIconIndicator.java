/*
 * A horizontally scrolling row of image tabs, one per URL in tabUrls, kept in step with an
 * optional ViewPager. Callers set the layout params, URLs, listener and pager, then call
 * rebuildTabs. The tab size comes from the height recorded in setLayoutParams, so params must be
 * set before tabs are built. Clicking a tab moves the pager and calls onTabSelected. A page change
 * from the pager marks the matching tab, scrolls it to the centre and calls onTabReselected.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.WorkQueue;

import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.List;

public class NewVideoTabIconIndicator
        extends HorizontalScrollView {
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private List<String> tabUrls;

    /**
     * These hold the raw values from the last setLayoutParams call. The height is used as a pixel
     * size for tabs, so it should be an exact pixel value rather than a constant such as wrap
     * content.
     */
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    private OnTabSelectedListener tabListener;

    public NewVideoTabIconIndicator(Context context) {
        super(context);
        init();
    }

    public NewVideoTabIconIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewVideoTabIconIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScrollbarFadingEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        tabContainer = new LinearLayout(getContext());
        // -2 is wrap content. The real height is replaced from setLayoutParams once params arrive.
        setRootLayoutHeight(-2);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer);
    }

    private void setRootLayoutHeight(int height) {
        // FrameLayout.LayoutParams are used because HorizontalScrollView is a FrameLayout. The
        // width always wraps the tabs so the row can be wider than this view and scroll.
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(-2, height));
    }

    private void attachPageListener() {
        if (this.viewPager != null) {
            // Each call adds another listener to the current pager, and none is ever removed.
            this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setCurrentTab(position);

                    if (tabListener != null) {
                        tabListener.onTabReselected(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float offset, int postionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    private void centerTab(TabIconItem tab) {
        // The work computes the scroll offset that puts the tab's centre at the view's centre. For
        // a 1000px view and a 200px tab at left 900, it scrolls to 900 - 400 = 500. The sizes are
        // read when the posted work runs.
        WorkQueue.getInstance().post(new WorkQueue.Work() {
            @Override
            public void onWork() {
                int start = tab.getLeft();
                int center = (getWidth() - tab.getWidth()) / 2;
                start -= center;
                NewVideoTabIconIndicator.this.smoothScrollTo(start, 0);
            }
        });
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;

        attachPageListener();
    }

    public void setListener(OnTabSelectedListener tabListener) {
        this.tabListener = tabListener;
    }

    public void setTabUrls(List<String> tabUrls) {
        this.tabUrls = tabUrls;
    }

    public void rebuildTabs() {
        // Existing tabs are cleared first, so a null or empty list leaves an empty strip.
        this.tabContainer.removeAllViews();
        if ((this.tabUrls == null) || (this.tabUrls.isEmpty())) {
            return;
        }
        int count = this.tabUrls.size();
        for (int i = 0; i < count; i++) {
            String tabUrl = this.tabUrls.get(i);
            addTab(i, tabUrl);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        this.layoutWidth = params.width;
        this.layoutHeight = params.height;

        super.setLayoutParams(params);

        setRootLayoutHeight(this.layoutHeight);
    }

    /**
     * Children are cast directly, which relies on addTab being the only source of children. A
     * position outside the range deselects every tab.
     */
    public void setCurrentTab(int position) {
        int count = this.tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TabIconItem tab = (TabIconItem) this.tabContainer.getChildAt(i);
            if (i == position) {
                tab.updateSelection(true);

                centerTab(tab);
            } else {
                tab.updateSelection(false);
            }
        }
    }

    private void addTab(int index, String url) {
        Logger.log("BabyTabIconIndicator", "TAB URL: " + url);

        // The tab width keeps a 385:250 ratio to the height in integer arithmetic. For example,
        // height 100 gives width 154.
        int width = this.layoutHeight * 385 / 250;

        TabIconItem item = new TabIconItem(getContext()).setTabIndex(index).setSize(width, this.layoutHeight).loadIcon(url);
        // The first tab is pre-selected because building the tabs fires no page-change event.
        if (index == 0) {
            item.updateSelection(true);
        }
        this.tabContainer.addView(item);
    }

    private class TabIconItem
            extends LinearLayout {
        private FrameLayout rootLayout;
        private ImageView iconView;
        private View underline;
        private int tabIndex = 0;

        public TabIconItem(Context context) {
            super(context);

            inflate(context, R.layout.item_tab_icon_sticker, this);

            this.rootLayout = ((FrameLayout) findViewById(R.id.linear_root_item_tab_icon));
            this.underline = findViewById(R.id.view_tab_underline);

            this.iconView = ((ImageView) findViewById(R.id.image_tab_icon));
            this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Every tab starts unselected, and the caller decides which one to highlight.
            updateSelection(false);

            bindClickListener();
        }

        /**
         * The existing params are changed in place. This is called before the item is added to the
         * container, so the size applies when it is attached.
         */
        public TabIconItem setSize(int w, int h) {
            this.rootLayout.getLayoutParams().width = w;
            this.rootLayout.getLayoutParams().height = h;

            return this;
        }

        public TabIconItem loadIcon(String iconUrl) {
            Activity activity = null;
            // Loading is skipped when the host activity is finishing. An IllegalArgumentException
            // from the load is caught and printed, so the tab is still added, just without an
            // icon.
            if ((getContext() != null) && ((getContext() instanceof Activity))) {
                activity = (Activity) getContext();
            }
            if ((activity != null) && (activity.isFinishing())) {
                return this;
            }
            if (getContext() == null) {
                return this;
            }
            try {
                DeviceUtils.loadImage(getContext(), this.iconView, iconUrl);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            return this;
        }

        public void bindClickListener() {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only this tab is highlighted here. The others are cleared through the
                    // pager's onPageSelected, and only when a pager is set.
                    updateSelection(true);

                    if (viewPager != null) {
                        viewPager.setCurrentItem(tabIndex, true);
                    }

                    // When the pager actually changes page, its listener also fires
                    // onTabReselected, so one click can produce both callbacks.
                    if (tabListener != null) {
                        tabListener.onTabSelected(tabIndex);
                    }
                }
            });
        }

        public TabIconItem setTabIndex(int tabIndex) {
            this.tabIndex = tabIndex;

            return this;
        }

        private void updateSelection(boolean selected) {
            if (selected) {
                this.rootLayout.setBackgroundColor(getResources().getColor(R.color.color_tab_sticker_bkg_selected));
                this.underline.setVisibility(View.VISIBLE);
            } else {
                this.rootLayout.setBackgroundColor(getResources().getColor(R.color.color_tab_sticker_bkg_default));
                this.underline.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * onTabSelected comes from tab clicks. onTabReselected comes from every page the pager
     * selects, whether it was caused by a click or by a swipe.
     */
    public static abstract interface OnTabSelectedListener {
        public abstract void onTabSelected(int paramInt);

        public abstract void onTabReselected(int paramInt);
    }
}
