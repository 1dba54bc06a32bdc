/*
 * Hosts a two-tab music picker, with online tracks at page 0 and on-device tracks at page 1.
 * Swiping is disabled, so only the tabs switch pages. Tab changes stop local playback or restart
 * the online fragment. A back press during an online download pauses it behind a yes/no dialog.
 * When a fragment reports an export through ExportListener, the track's path, name, trim bounds
 * and duration are set as result 103 and the activity finishes, possibly after an interstitial ad,
 * depending on network and AdTimer state.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.callback.ExportListener;
import com.FenleVan.VideoMakerSlideshow.ui.fragment.MusicLocalFragment;
import com.FenleVan.VideoMakerSlideshow.ui.fragment.MusicOnlineFragment;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomViewPager;
import com.google.android.material.tabs.TabLayout;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import ads.AdManager;
import adconfig.AdTimer;
import bazooka.ads.ClickGuard;

public class MusicActivity extends BaseActivity implements View.OnClickListener, ExportListener {

    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    private ImageView backImage;
    private LinearLayout backLayout;
    private MusicPagerAdapter pagerAdapter;
    /**
     * Whichever fragment getItem built most recently; used to find the local fragment after a
     * permission grant.
     */
    private Fragment currentFragment;

    @Override
    protected void initViews() {
        backLayout = findViewById(R.id.ln_back_music);
        backImage = findViewById(R.id.imgBack);
        viewPager = findViewById(R.id.viewpager_tab_music);
        pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPagingEnabled(false);
        tabLayout = findViewById(R.id.tabs_music);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);
        scaleViewToWidth(backImage, 13, 23);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting the online tab stops playback in the local fragment at index 1.
                // Selecting the local tab makes the online fragment call showRetry while its
                // download runs, or playMusic otherwise.
                if (tab.getPosition() == 0) {
                    Fragment fragmentLocal = getFragmentAt(1);
                    if (fragmentLocal != null && fragmentLocal instanceof MusicLocalFragment)
                        ((MusicLocalFragment) fragmentLocal).stopMusic();
                } else {
                    MusicOnlineFragment fragmentOnline = getOnlineFragment();
                    if (fragmentOnline != null) {
                        if (fragmentOnline.isDownloadRunning())
                            fragmentOnline.showRetry();
                        else fragmentOnline.playMusic();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        backLayout.setOnClickListener(this);
        // The custom touch callback also routes to onClick, which leads to onBackPressed.
        DeviceUtils.setOnCustomClick(backLayout, this::onBackLayoutTouched);
    }
    private void onBackLayoutTouched(View v, MotionEvent event) {
        onClick(v);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 101 is handled. A grant loads local music if currentFragment is the local one;
        // a denial or an empty result finishes the activity.
        if (requestCode == 101) {
            if ((grantResults.length > 0)
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (currentFragment != null && currentFragment instanceof MusicLocalFragment)
                    ((MusicLocalFragment) currentFragment).loadLocalMusic();
            } else this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A running online download is paused and confirmed through the dialog instead of leaving
        // at once.
        if (hasPendingDownload()) showDefaultInterstitial();
        else super.onBackPressed();
    }

    private MusicOnlineFragment getOnlineFragment() {
        Fragment fragment = getFragmentAt(0);
        if (fragment != null && fragment instanceof MusicOnlineFragment)
            return (MusicOnlineFragment) fragment;
        return null;
    }

    /**
     * Looks pages up by the tag FragmentPagerAdapter gives each one, built from the pager id and
     * index; returns null before that page has been created.
     */
    private Fragment getFragmentAt(int index) {
        return getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_tab_music + ":" + index);
    }

    private boolean hasPendingDownload() {
        MusicOnlineFragment fragment = getOnlineFragment();
        if (fragment != null) return fragment.isDownloadRunning();
        return false;
    }

    private void cancelOnlineDownload() {
        MusicOnlineFragment fragment = getOnlineFragment();
        if (fragment != null)
            fragment.stopDownload();
    }

    private void pauseOnlineDownload() {
        MusicOnlineFragment fragment = getOnlineFragment();
        if (fragment != null)
            fragment.pauseDownload();
    }
    private void resumeOnlineDownload() {
        MusicOnlineFragment fragment = getOnlineFragment();
        if (fragment != null)
            fragment.resumeDownload();
    }

    @Override
    protected void initData() {

    }
    /**
     * Pauses first; the dialog cannot be cancelled, so one of its two buttons either stops or
     * resumes the download.
     */
    public void showDefaultInterstitial() {
        pauseOnlineDownload();
        //show dialog if user want cancel download music
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_stop_download_music);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.text_button_yes, this::onConfirmStopDownload);
        builder.setNegativeButton(R.string.text_button_no, this::onCancelStopDownload);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Yes stops the download and only dismisses the dialog; the activity stays open.
     */
    private void onConfirmStopDownload(DialogInterface dialogInterface, int i) {
        cancelOnlineDownload();
        dialogInterface.dismiss();
    }
    /**
     * No dismisses the dialog and resumes the paused download.
     */
    private void onCancelStopDownload(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        resumeOnlineDownload();
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_music;
    }

    /**
     * The result carries the trim bounds under start and end, alongside the path, name and
     * duration.
     */
    @Override
    public void onExportDone(String name, int duration, String path, int trimStart, int trimEnd) {

        //show ad and set result
        Intent intent = new Intent();
        intent.putExtra("path", path);
        intent.putExtra("name", name);
        intent.putExtra("start", trimStart);
        intent.putExtra("end", trimEnd);
        intent.putExtra("duration", duration);

        showAdBeforeResult(intent);
    }
    /**
     * With the interstitial already loaded, a loading dialog shows for 800 ms before the handler
     * is registered; otherwise the handler is registered at once. Either way, the result waits for
     * AdManager to call the handler.
     */
    private void showInterstitialAd(AdHandler handler) {
        if (AdManager.getInstance().isInterstitialFacebookLoaded()) {
            androidx.appcompat.app.AlertDialog loadingDialog = DialogUtils.showLoadingDialog(this);
            WorkQueue.getInstance().postDelayed(() -> onAdDialogReady(loadingDialog, handler), 800);
        } else {
            AdManager.getInstance().setAdListener(handler);
        }
    }
    private void onAdDialogReady(androidx.appcompat.app.AlertDialog loadingDialog, AdHandler handler) {
        DialogUtils.dismissLoadingDialog(this, loadingDialog);
        AdManager.getInstance().setAdListener(handler);
    }
    /**
     * The ad is used only when online and AdTimer is expired and not running. Offline, with a
     * running timer or in any other timer state, the result returns directly.
     */
    private void showAdBeforeResult(Intent intent) {
        if (DeviceUtils.isNetworkAvailable(this)) {
            if (AdTimer.getInstance().isRunning()) {
                returnResult(intent);

            } else if (AdTimer.getInstance().isExpired()) {
                showInterstitialAd(new AdHandler() {
                    @Override
                    public void show() {
                        returnResult(intent);
                    }

                    @Override
                    public void load(AdNetwork network) {

                    }

                    @Override
                    public void pause() {
                        // pause disables views through ClickGuard; the result is returned only
                        // from show.
                        ClickGuard.disableViews();
                    }

                    @Override
                    public void destroy() {

                    }
                });

            } else {
                returnResult(intent);
            }
        } else {
            returnResult(intent);
        }
    }
    /**
     * Restarts AdTimer first, so an export while it runs skips the ad, then sets result 103 and
     * finishes.
     */
    private void returnResult(Intent intent) {
        AdTimer.getInstance().start();
        setResult(103, intent);
        finish();
    }

    /**
     * Builds fragments on demand and records each as currentFragment; both pages share the
     * activity as export listener.
     */
    private class MusicPagerAdapter extends FragmentPagerAdapter {
        ExportListener listener;
        MusicPagerAdapter(FragmentManager fm, ExportListener listener) {
            super(fm);
            this.listener = listener;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                currentFragment = MusicOnlineFragment.newInstance("Online", listener);
            } else
                currentFragment =  MusicLocalFragment.newInstance("Mobile", listener);

            return currentFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.tab_music_online) : getString(R.string.tab_music_local);
        }

        @Override
        public int getCount() {
            // Two pages, matching the index checks in getItem, getPageTitle and the tab listener.
            return 2;
        }

    }
}
