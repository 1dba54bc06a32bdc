/*
 * Lets the user pick between three and sixty photos, from device folders or the camera, and passes
 * them to VideoMakerActivity. A folder list and a three-column photo grid take turns in the same
 * area: tapping a folder fills the shared photos list, and tapping a photo appends it to
 * chosenPhotos, which a horizontal strip shows and lets the user remove from. Folders load once
 * storage permission arrives, through onPermissionResult or the 102 branch of
 * onRequestPermissionsResult. Starting checks the count, may route through an interstitial
 * depending on AdTimer, and then launches the maker with the chosen list in a Bundle.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bazooka.admob.NativeAdCallback;
import bazooka.admob.NativeAdManager;
import bazooka.ads.ClickGuard;

import butterknife.BindView;

import ads.AdManager;
import ads.AdmobKeys;
import ads.KeyAdParameter;
import adconfig.AdTimer;

import lansatix.ThumbHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.PermissionUtils;
import lansatix.util.ToastUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.ads.NativeAdViews;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.model.ImageFolder;
import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.FolderAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.LocalImageChooseAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.LocalImageGridAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.view.GradientTextView;
import com.FenleVan.VideoMakerSlideshow.ui.view.GridSpacingItemDecoration;
import com.FenleVan.VideoMakerSlideshow.util.ImageLoader;
import com.FenleVan.VideoMakerSlideshow.util.PermissionRequester;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives its own events: custom touch clicks, folder taps, grid photo taps and removals from the
 * chosen strip are all delivered to this activity.
 */
public class ListPhotoActivity extends BaseActivity implements CustomClickListener,
    FolderAdapter.OnFolderClickListener,
    LocalImageGridAdapter.ItemClickListener,
    LocalImageChooseAdapter.RemoveListener {

  // Identifies the native ads loaded by this screen so they can be released on destroy
  private static final String adSessionKey = System.currentTimeMillis() + "0" + 231;

  private RecyclerView photoRecycler;
  private RecyclerView folderRecycler;
  private RecyclerView chosenRecycler;
  private FolderAdapter folderAdapter;
  private LinearLayoutManager folderLayoutManager;
  private GridLayoutManager photoLayoutManager;
  private LinearLayoutManager chosenLayoutManager;
  private LocalImageGridAdapter photoAdapter;
  private LocalImageChooseAdapter chosenPhotoAdapter;
  private RelativeLayout pleaseContainer;
  private TextView pleaseText;
  private TextView numberText;
  private GradientTextView folderNameText;
  private RelativeLayout selectNumberLayout;
  private TextView starText;
  private LinearLayout backLayout;
  private LinearLayout cameraLayout;

  @BindView(R.id.linear_ad_pick_img) LinearLayout layoutAdDetail;
  @BindView(R.id.linear_button_start) LinearLayout layoutStart;

  /**
   * Backs folderAdapter and is filled by loadFolders, which appends to it.
   */
  private List<ImageFolder> folders = new ArrayList<>();
  /**
   * Backs the photo grid; onFolderClick replaces its contents with the tapped folder's images, and
   * onItemClick indexes into it by grid position.
   */
  private List<LocalImage> photos = new ArrayList<>();
  /**
   * Backs the chosen strip and is handed as is to VideoMakerActivity; it is an ArrayList because
   * Bundle.putParcelableArrayList takes one. The same photo can be added more than once, since
   * onItemClick does no duplicate check.
   */
  private ArrayList<LocalImage> chosenPhotos = new ArrayList<>();
  private ImageView imgBack;
  private ImageView ivPhotograph;
  /**
   * Path the camera app writes to; set before the camera opens and kept in the saved state,
   * because onActivityResult needs it after the camera returns.
   */
  private String capturedImagePath;
  /**
   * Read from the launching intent; while true, prepareVideoMaking skips the ad check.
   * openVideoMaker resets it to false, so it affects only the first start.
   */
  private boolean showFullAdHouse = false;

  @Override public int getLayoutId() {
    return R.layout.activity_list_photo;
  }

  @Override protected void initViews() {
    showFullAdHouse = getIntent().getBooleanExtra("SHOW_FULL_AD_HOUSE", false);
    imgBack = findViewById(R.id.imgBack);
    ivPhotograph = findViewById(R.id.iv_Photograph);
    cameraLayout = findViewById(R.id.ln_call_camera);
    folderNameText = findViewById(R.id.tvNameFolder);
    pleaseText = findViewById(R.id.tvPlease);
    numberText = findViewById(R.id.tvNumber);
    pleaseContainer = findViewById(R.id.rlContainerPlease);
    selectNumberLayout = findViewById(R.id.rl_select_number);
    starText = findViewById(R.id.tv_star_list_photo);
    backLayout = findViewById(R.id.ln_list_photo_back);
    /*Folder*/
    folderRecycler = findViewById(R.id.recyclerFolder);
    folderLayoutManager = new LinearLayoutManager(this);
    folderAdapter = new FolderAdapter(this, folders);
    folderRecycler.setLayoutManager(folderLayoutManager);
    folderRecycler.setAdapter(folderAdapter);
    folderAdapter.setOnFolderClickListener(this);
    /*Photo*/
    photoRecycler = findViewById(R.id.recyclerPhoto);
    // Three columns; the spacing decoration below is given the same span count.
    photoLayoutManager = new GridLayoutManager(this, 3);
    photoAdapter = new LocalImageGridAdapter(this, photos);
    photoRecycler.setLayoutManager(photoLayoutManager);
    photoRecycler.setAdapter(photoAdapter);
    GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(3, 10, false);
    photoRecycler.addItemDecoration(itemDecoration);
    photoAdapter.setListener(this);
    /*Chosen*/
    chosenRecycler = findViewById(R.id.recyclerPhotoChoose);
    // Horizontal and not reversed, so the newest chosen photo sits at the end and
    // scrollToPosition(size - 1) brings it into view.
    chosenLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    chosenPhotoAdapter = new LocalImageChooseAdapter(this, chosenPhotos);
    chosenRecycler.setLayoutManager(chosenLayoutManager);
    chosenRecycler.setAdapter(chosenPhotoAdapter);
    chosenPhotoAdapter.setListener(this);
    // Folders are not loaded here; they load when the permission result comes back through
    // onPermissionResult or onRequestPermissionsResult.
    requestStoragePermission();
    scaleViewToWidth(imgBack, 13, 23);
    scaleViewToWidth(ivPhotograph, 52, 42);
    loadNativeAd();
    showDefaultInterstitial();
  }

  /**
   * Registers this activity as the custom click handler for the back, camera and start views; it
   * shows no ad itself. OnCustomClick then dispatches on the view id.
   */
  private void showDefaultInterstitial() {
    DeviceUtils.setOnCustomClick(backLayout, this);
    DeviceUtils.setOnCustomClick(cameraLayout, this);
    DeviceUtils.setOnCustomClick(layoutStart, this);
  }

  @Override public void OnCustomClick(final View v, MotionEvent event) {
    switch (v.getId()) {
      case R.id.linear_button_start:
        // At least three photos are needed to start; e.g. with two chosen the user only gets the
        // minimum-photo dialog.
        if (chosenPhotos.size() < 3) {
          showMessageDialog(getString(R.string.dialog_text_minimum_photo));
        } else {
          prepareVideoMaking();
        }
        break;
      case R.id.ln_call_camera:
        final ListPhotoActivity activity = this;
        // Request code 111 is shared with openCamera's startActivityForResult and the camera
        // branch of onRequestPermissionsResult, so all three must stay in step.
        PermissionRequester.requestCameraPermission(this, 111, () -> {
          activity.openCamera();
        });
        break;
      case R.id.ln_list_photo_back:
        onBackPressed();
        break;
    }
  }

  /**
   * Overrides BaseActivity's hook; after the base behaviour runs, it loads the folder list.
   */
  @Override public void onPermissionResult() {
    super.onPermissionResult();
    loadFolders();
  }

  /**
   * Loads a native ad into layoutAdDetail only when the ad config and its advanced key exist;
   * otherwise it returns without touching the container. A failed load hides the container, and a
   * ready ad needs no extra step here.
   */
  private void loadNativeAd() {
    KeyAdParameter item = AdManager.getInstance().getKeyAdParameter();
    if (item == null) return;
    AdmobKeys admobKeys = item.getAdmobKeys();
    if (admobKeys == null) return;
    String bannerKey = admobKeys.getAdvancedKey();
    UnifiedNativeAdView adView = NativeAdViews.createAdmobAppInstall100(this);
    if (!DeviceUtils.isEmpty(bannerKey) && adView != null) {
      NativeAdManager.getInstance()
          .loadAdView(this, bannerKey, ThumbHeight.HEIGHT_100DP, layoutAdDetail, adView,
              new NativeAdCallback() {
                @Override public void onAdFailed(String error) {
                  setAdVisible(false);
                }

                @Override public void onAdReady() {
                }
              }, null, adSessionKey);
    }
  }

  /**
   * GONE rather than INVISIBLE, so the hidden ad takes no layout space.
   */
  private void setAdVisible(boolean visible) {
    layoutAdDetail.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Starting state: folder list shown, grid hidden, counter hidden and hint text shown, matching
   * an empty chosen list.
   */
  @Override protected void initData() {
    folderRecycler.setVisibility(View.VISIBLE);
    photoRecycler.setVisibility(View.GONE);
    pleaseContainer.setVisibility(View.GONE);
    pleaseText.setVisibility(View.VISIBLE);
  }

  /**
   * ImageLoader may return null, in which case the list is left as it is; otherwise the results
   * are appended and the adapter is refreshed.
   */
  private void loadFolders() {
    List<ImageFolder> imageFolders = ImageLoader.queryImageFolders(this);
    if (imageFolders != null) {
      folders.addAll(imageFolders);
      folderAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Creates a unique target file in a Temp folder under the app's files directory, named image.jpg
   * followed by the current millisecond count, and hands it to the camera app through a
   * FileProvider content URI.
   */
  private void openCamera() {
    File tempDirFile = new File(getFilesDir(), "Temp");
    DeviceUtils.createFolder(tempDirFile.getAbsolutePath());
    long timeNow = System.currentTimeMillis();
    File tempPhoto = new File(tempDirFile, "image.jpg" + timeNow);
    capturedImagePath = tempPhoto.getAbsolutePath();

    DeviceUtils.createFolder(StoragePaths.tempDir);
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    Uri photoUri = FileProvider.getUriForFile(this,
        "com.videomaker.photos.music.videoeditor.slideshow.provider", tempPhoto);
    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
    // Every activity that can handle the capture intent gets read and write access to the URI, so
    // whichever camera app opens can write the photo there.
    List<ResolveInfo> resInfoList =
        getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    for (ResolveInfo resolveInfo : resInfoList) {
      String packageName = resolveInfo.activityInfo.packageName;
      grantUriPermission(packageName, photoUri,
          Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
    // If no camera app exists, the failure is logged and a toast is shown; capturedImagePath stays
    // set but no result arrives.
    try {
      startActivityForResult(intent, 111);
    } catch (ActivityNotFoundException ex) {
      ex.printStackTrace();
      ToastUtils.show(R.string.msg_not_open_camera);
    }
  }

  /**
   * Back from the photo grid returns to the folder list and hides the ad; only from the folder
   * list does it leave the activity.
   */
  @Override public void onBackPressed() {
    if (folderRecycler.getVisibility() == View.VISIBLE) {
      super.onBackPressed();
    } else {
      setAdVisible(false);
      folderRecycler.setVisibility(View.VISIBLE);
      photoRecycler.setVisibility(View.GONE);
      folderNameText.setText(getString(R.string.choose_photo_title));
    }
  }

  /**
   * When a Facebook interstitial is already loaded, a loading dialog is shown for 800 ms before
   * the handler is passed to AdManager; otherwise it is passed at once. The handler's show
   * callback is what opens the maker.
   */
  private void showAdThen(final AdHandler adListener) {
    if (AdManager.getInstance().isInterstitialFacebookLoaded()) {
      final AlertDialog dialog = DialogUtils.showLoadingDialog(this);
      WorkQueue.getInstance().postDelayed(() -> showAdAfterDialog(dialog, adListener), 800);
    } else {
      AdManager.getInstance().setAdListener(adListener);
    }
  }

  /**
   * Runs on WorkQueue after the delay; dismisses the dialog first, then passes the handler on.
   */
  private void showAdAfterDialog(final AlertDialog dialog, final AdHandler adListener) {
    DialogUtils.dismissLoadingDialog(this, dialog);
    AdManager.getInstance().setAdListener(adListener);
  }

  /**
   * Decides whether an ad comes first. AdTimer is consulted only with network available and
   * showFullAdHouse false: while the timer runs the maker opens directly, and once it has expired
   * the ad path is taken. Any other timer state, no network, or the flag being set all open the
   * maker directly.
   */
  private void prepareVideoMaking() {
    if (DeviceUtils.isNetworkAvailable(this) && !showFullAdHouse) {
      if (AdTimer.getInstance().isRunning()) {
        openVideoMaker();
      } else if (AdTimer.getInstance().isExpired()) {
        showAdThen(new AdHandler() {
          @Override public void show() {
            openVideoMaker();
          }

          @Override public void pause() {
            // While the ad is paused, ClickGuard disables views.
            ClickGuard.disableViews();
          }

          @Override public void load(AdNetwork network) {
          }

          @Override public void destroy() {
          }
        });
      } else {
        openVideoMaker();
      }
    } else {
      openVideoMaker();
    }
  }

  /**
   * Restarts AdTimer on every launch, so another start while the timer is still running skips the
   * ad.
   */
  private void openVideoMaker() {
    showFullAdHouse = false;
    AdTimer.getInstance().start();
    Intent creatingIntent = new Intent(this, VideoMakerActivity.class);
    Bundle bundle = new Bundle();
    // This key must match the one VideoMakerActivity reads, and LocalImage must be Parcelable for
    // this call.
    bundle.putParcelableArrayList("BUNDLE_LIST_CHOSEN_PHOTO", chosenPhotos);
    creatingIntent.putExtras(bundle);
    startActivity(creatingIntent);
  }

  /**
   * Switches to the grid for the tapped folder, replaces the previous folder's photos, and shows
   * the ad container.
   */
  @Override public void onFolderClick(int position) {
    photoRecycler.setVisibility(View.VISIBLE);
    folderRecycler.setVisibility(View.GONE);
    folderNameText.setText(folders.get(position).getName());
    photos.clear();
    photos.addAll(folders.get(position).getImages());
    photoAdapter.notifyDataSetChanged();
    setAdVisible(true);
  }

  @Override public void onItemClick(int position) {
    // Picks beyond 60 are ignored silently; the count includes camera shots added in
    // onActivityResult.
    if (chosenPhotos.size() < 60) {
      chosenPhotos.add(photos.get(position));
      chosenLayoutManager.scrollToPosition(chosenPhotos.size() - 1);
      chosenPhotoAdapter.notifyDataSetChanged();

      if (chosenPhotos.isEmpty()) {
        pleaseText.setVisibility(View.VISIBLE);
        pleaseContainer.setVisibility(View.GONE);
      } else {
        pleaseText.setVisibility(View.GONE);
        pleaseContainer.setVisibility(View.VISIBLE);
        // Shows the running count, e.g. 5 after the fifth pick.
        numberText.setText(getString(R.string.text_number, chosenPhotos.size()));
      }
    }
  }

  /**
   * An out-of-range index removes nothing, but the strip is still refreshed. The hint and counter
   * are then set from the new size, e.g. removing the last photo brings back the hint.
   */
  @Override public void onRemoveClick(int i) {
    if (i >= 0 && i < chosenPhotos.size()) {
      chosenPhotos.remove(i);
    }
    chosenPhotoAdapter.notifyDataSetChanged();
    if (chosenPhotos.isEmpty()) {
      pleaseText.setVisibility(View.VISIBLE);
      pleaseContainer.setVisibility(View.GONE);
    } else {
      pleaseText.setVisibility(View.GONE);
      pleaseContainer.setVisibility(View.VISIBLE);
      numberText.setText(getString(R.string.text_number, chosenPhotos.size()));
    }
  }

  @RequiresApi @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // An empty permissions array, which Android delivers when the request is cancelled, ends here
    // before permissions[0] is read.
    if (permissions.length == 0) return;
    // The branch is chosen by the current state of the first permission; grantResults[0] is
    // checked again inside each request-code branch.
    if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
      if (requestCode == 111) {
        if (grantResults.length > 0) {
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
          }
        }
      }
      if (requestCode == 102) {
        if (grantResults.length > 0) {
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadFolders();
          }
        }
      }
    } else {
      // Camera refused with no rationale left to show: point the user to the settings dialog.
      if (requestCode == 111 && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
        PermissionUtils.showSettingsDialog(this, false, false);
      }
      if (requestCode == 102) {
        // Storage refused: show the rationale dialog with request code 102 while Android still
        // allows asking, otherwise point to settings.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
          PermissionUtils.showRationaleDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
              102, true, false);
        } else {
          PermissionUtils.showSettingsDialog(this, false, true);
        }
      }
    }
  }

  /**
   * Releases ads held by the folder adapter and those loaded under adSessionKey before the base
   * teardown runs.
   */
  @Override protected void onDestroy() {
    if (folderAdapter != null) {
      folderAdapter.releaseAds();
    }
    AdManager.getInstance().destroyAds(adSessionKey);
    super.onDestroy();
  }

  /**
   * Keeps capturedImagePath across recreation, since the activity may be rebuilt while the camera
   * app is in front.
   */
  @Override protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("capturedImagePath", capturedImagePath);
  }

  @Override protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    capturedImagePath = savedInstanceState.getString("capturedImagePath");
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful capture with the camera request code is handled; a cancelled capture adds
    // nothing.
    if (resultCode == RESULT_OK && requestCode == 111) {
      LocalImage item = new LocalImage();
      // The new LocalImage carries only the file path set before the camera opened.
      item.setPath(capturedImagePath);
      if (chosenPhotos.size() < 60) {
        chosenPhotos.add(item);
        chosenLayoutManager.scrollToPosition(chosenPhotos.size() - 1);
        chosenPhotoAdapter.notifyDataSetChanged();

        if (chosenPhotos.isEmpty()) {
          pleaseText.setVisibility(View.VISIBLE);
          pleaseContainer.setVisibility(View.GONE);
        } else {
          pleaseText.setVisibility(View.GONE);
          pleaseContainer.setVisibility(View.VISIBLE);
          numberText.setText(getString(R.string.text_number, chosenPhotos.size()));
        }
      }
    }
  }
}
