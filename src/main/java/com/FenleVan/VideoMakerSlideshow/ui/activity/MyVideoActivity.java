/*
 * Shows the user's videos as tabbed pages from MainPagerAdapter. It has a back button and can
 * reopen the video gallery after back when a refresh was requested. It also has a helper that
 * registers an ad handler with AdManager.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import ads.AdManager;

import butterknife.BindView;
import butterknife.OnClick;

import lansatix.callback.AdHandler;
import lansatix.util.DialogUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.MainPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public class MyVideoActivity extends BaseActivity {

    @BindView(R.id.iv_back_my_video)
    ImageView ivBackMyVideo;
    @BindView(R.id.rl_toolbar_gallery)
    RelativeLayout rlToolbarGallery;
    @BindView(R.id.tabs_gallery)
    TabLayout tabGallery;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    private boolean needsRefresh = false;

    @Override
    protected void initViews() {
        showDefaultInterstitial();
        scaleViewToWidth(ivBackMyVideo, 13,23);
    }
    /**
     * Wires MainPagerAdapter into the pager and links the tabs to it; no ad is involved here.
     */
    private void showDefaultInterstitial() {
        MainPagerAdapter adapter = new MainPagerAdapter(this, getSupportFragmentManager());
        viewpager.setAdapter(adapter);
        tabGallery.setupWithViewPager(viewpager);
    }

    @OnClick(R.id.ln_back_gallery)
    public void onClick(View view) {
        onBackPressed();
    }
    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when openVideoGallery is called
        // for a pending refresh.
        super.onBackPressed();
        if (needsRefresh) {
            openVideoGallery();
        }
    }
    /**
     * Set from outside this class when a gallery reopen should follow the back press.
     */
    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_video;
    }

    @Override
    protected void initData() {

    }

    /**
     * When the interstitial is loaded, a loading dialog shows for 800 ms before the handler is
     * registered; otherwise the handler is registered immediately.
     */
    public void showInterstitialAd(AdHandler handler) {
        if (AdManager.getInstance().isInterstitialFacebookLoaded()) {
            AlertDialog loadingDialog = DialogUtils.showLoadingDialog(this);
            WorkQueue.getInstance().postDelayed(() -> onAdDialogReady(loadingDialog, handler), 800);
        } else {
            AdManager.getInstance().setAdListener(handler);
        }
    }
    private void onAdDialogReady(AlertDialog loadingDialog, AdHandler handler) {
        DialogUtils.dismissLoadingDialog(this, loadingDialog);
        AdManager.getInstance().setAdListener(handler);
    }
}
