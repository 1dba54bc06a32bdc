/*
 * Lists downloadable font packs and installs the one the user picks once a rewarded video pays
 * out. The pack list comes from a cached JSON copy, or from the network when the cache is empty or
 * a remote-config counter shows it is stale. A tap runs through the storage permission check, then
 * the rewarded ad, then a background download. The ZIP is then written to disk, checked against
 * the pack's MD5 and extracted into a per-MD5 folder. Download state is kept in fields that the
 * retry dialog reads.
 */
package com.privoza.libpackfonts;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import ads.AdStateListener;
import ads.RewardedVideoManager;

import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.Logger;
import lansatix.util.Md5Utils;
import lansatix.util.PermissionUtils;
import lansatix.util.PreferenceUtils;
import lansatix.util.ToastUtils;

import com.privoza.analytics.AudioFileManager;
import com.privoza.analytics.RemoteConfigKeys;
import com.privoza.analytics.UiHandler;
import com.privoza.libpackfonts.adapter.FontPackAdapter;
import com.privoza.libpackfonts.listener.OnFontPackClickListener;
import com.privoza.networklibs.core.model.Data;
import com.privoza.networklibs.core.model.FontPacks;
import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.privoza.networklibs.download.FileDownloader;
import com.privoza.networklibs.download.FileDownloader.DownloadListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.ResponseBody;

/**
 * Receives taps from the list adapter through OnFontPackClickListener. It reads its save paths,
 * remote-config key and defaults from the launching intent.
 */
public class FontsManagerActivity extends BaseActivityLibFontPacks implements OnFontPackClickListener {

    public static final String FIREBASE_DEFAULT_ID = "FIREBASE_DEFAULT_ID";

    public static final String PATH_TO_SAVE_FONT = "PATH_TO_SAVE_FONT";
    public static final String KEY_FIREBASE_RELOAD_DATA = "KEY_FIREBASE_RELOAD_DATA";
    public static final String PATH_TO_SAVE_ZIP = "PATH_TO_SAVE_ZIP";
    public static final String ONLY_ADMOB_SHOW = "ONLY_ADMOB_SHOW";
    private static final String TAG = "FontsManagerActivity12";
    private static final String CACHE_JSON_FONT_DATA = "CACHE_JSON_FONT_DATA";
    private static final String CACHE_RELOAD_FONT_DATA = "CACHE_RELOAD_FONT_DATA";
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 1232;
    private AudioFileManager remoteConfig;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private LinearLayout emptyFontsLayout;
    private ProgressDialog progressDialog;
    /**
     * Arguments of the latest download, saved by downloadFile so that the download listener and
     * the retry dialog reuse the same URL, file and checksum.
     */
    private String downloadUrl;
    private String md5Code;
    private String zipFilePath;
    /**
     * Pack tapped last, kept so that the permission callback can start its download after the user
     * grants storage access.
     */
    private FontPacks selectedPack;
    /**
     * Set in downloadPack and read by onUnzipSuccess to build the "downloaded" preference key.
     */
    private String zipName;
    private String cachedJson;
    private UiHandler timer;
    /**
     * When true, setupAds asks RewardedVideoManager to prefer AdMob before initialising it.
     */
    private boolean onlyAdmobShow = false;
    private String fontSavePath = "";
    private String zipSavePath = "";
    private String firebaseReloadKey;
    private HashMap<String, Object> firebaseDefaults;
    // 1 when online, -1 when offline
    private int connectionState = 1;

    /**
     * Ad ids passed to destroyAds in onDestroy; the "1" and "2" suffixes keep them apart even when
     * both are built in the same millisecond.
     */
    public final String firstAdId = System.currentTimeMillis() + "1";
    public final String secondAdId = System.currentTimeMillis() + "2";

    /**
     * Delay handed to the adapter, derived in onCreate from the item animator's durations.
     */
    private long reloadDelay = 1000L;
    /**
     * This flag and requestCompleted decide which of the remote-config callback and the timer
     * wins; the loser does nothing, so the list is loaded once.
     */
    private boolean timedOut = false;
    private boolean requestCompleted = false;
    /**
     * Reload counter read from remote config; it stays 1 when the fetch fails or times out and is
     * saved after a successful network load.
     */
    private int changeCount = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_font_packs);

        timer = UiHandler.create();
        remoteConfig = AudioFileManager.getInstance(this);

        recyclerView = (RecyclerView) findViewById(R.id.list_font_packs);
        emptyFontsLayout = (LinearLayout) findViewById(R.id.linear_empty_fonts);
        backButton = (ImageView) findViewById(R.id.btnBackTitleTextOnPhoto);
        DeviceUtils.setOnCustomClick(backButton, new CustomClickListener() {
            @Override
            public void OnCustomClick(View v, MotionEvent event) {
                onBackPressed();
            }
        });

        if (!DeviceUtils.isNetworkAvailable(this)) {
            connectionState = -1;
        }

        if (getIntent().getExtras() != null) {
            onlyAdmobShow = getIntent().getBooleanExtra(ONLY_ADMOB_SHOW, false);

            fontSavePath = getIntent().getStringExtra(PATH_TO_SAVE_FONT);
            zipSavePath = getIntent().getStringExtra(PATH_TO_SAVE_ZIP);
            firebaseReloadKey = getIntent().getStringExtra(KEY_FIREBASE_RELOAD_DATA);

            firebaseDefaults = (HashMap<String, Object>) getIntent().getSerializableExtra(FIREBASE_DEFAULT_ID);
        }

        // Init ads (after the extras, so ONLY_ADMOB_SHOW is known)
        setupAds().load();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();

        // Remove time plus the longer of move and change time, then 100 ms of margin; with
        // DefaultItemAnimator's default 120, 250 and 250 ms this gives 120 + 250 + 100 = 470 ms.
        reloadDelay = itemAnimator.getRemoveDuration() + Math.max(itemAnimator.getMoveDuration(), itemAnimator.getChangeDuration());
        reloadDelay = reloadDelay + 100;

        Logger.log(TAG, "RELOAD: " + reloadDelay);
        recyclerView.setItemAnimator(itemAnimator);

        loadFontPacks();
    }

    /**
     * Returns the initialised manager so that onCreate can chain load() and verifyAds can
     * re-initialise a detached ad. Test mode uses placeholder unit ids; otherwise the native keys
     * from AdManager's parameters are used.
     */
    private RewardedVideoManager setupAds() {

        if (onlyAdmobShow) {
            RewardedVideoManager.getInstance().preferAdmob();
        }

        if (AdManager.getInstance().isTestMode()) {
            return RewardedVideoManager.getInstance().init(this,
                    "YOUR_ADMOB_UNIT_ID",
                    "YOUR_PLACEMENT_ID",
                    true/*Enable test mode*/);
        } else {
            String admobUnitId = AdManager.getInstance().getKeyAdParameter().getAdmobKeys().getNativeKey();
            String placementId = AdManager.getInstance().getKeyAdParameter().getFacebookKeys().getNativeKey();
            Logger.log(TAG, "REAL ADS: " + placementId);
            return RewardedVideoManager.getInstance().init(this, admobUnitId, placementId, false);
        }
    }

    /**
     * An empty cache forces a network load and resets the stored counter to 1; with a cache
     * present, remote config decides between the network and the cache. With no cache and no
     * network, the screen closes.
     */
    private void loadFontPacks() {
        if (TextUtils.isEmpty(getCachedJson())) {
            // Network available
            if (DeviceUtils.isNetworkAvailable(this)) {
                // save to check
                saveReloadCount(1);
                requestFontPacks();
            } else {
                ToastUtils.show(R.string.message_network_not_available);
                finish();
            }

        } else {
            // Check change firebase
            checkRemoteConfig();
        }
    }

    /**
     * Fallback path for the remote-config outcome, and for a fetch that fails or times out: it
     * shows the cached list, or goes to the network if nothing is cached. It also stores the JSON
     * in the cachedJson field.
     */
    private void loadFromCache() {
        cachedJson = PreferenceUtils.getString(CACHE_JSON_FONT_DATA, "");

        // Not have cached json content
        if (TextUtils.isEmpty(cachedJson)) {

            // Network available
            if (DeviceUtils.isNetworkAvailable(this)) {
                requestFontPacks();
            } else {
                ToastUtils.show(R.string.message_network_not_available);
                finish();
            }

        } else {
            Logger.log(TAG, "LOAD [FONTS PACK] FROM CACHED");
            // Display list
            Data data = new Gson().fromJson(cachedJson, Data.class);
            List<FontPacks> fontPacks = data.getFontPacks();
            showFontPacks(fontPacks);
        }
    }

    private void saveCachedJson(String json) {
        PreferenceUtils.putString(CACHE_JSON_FONT_DATA, json);
    }

    private String getCachedJson() {
        return PreferenceUtils.getString(CACHE_JSON_FONT_DATA, "");
    }

    /**
     * Stores the remote-config counter value whose data is in the cache; the default of 1 in
     * getReloadCount matches the starting value of changeCount.
     */
    private void saveReloadCount(int value) {
        PreferenceUtils.putInt(CACHE_RELOAD_FONT_DATA, value);
    }

    private int getReloadCount() {
        return PreferenceUtils.getInt(CACHE_RELOAD_FONT_DATA, 1);
    }

    /**
     * Compares the remote counter under firebaseReloadKey with the stored one. For example, a
     * stored 3 and a remote 4 trigger a fresh network request, while 3 and 3 load from the cache.
     * The timer runnable calls loadFromCache if the fetch has not completed when it runs.
     */
    private void checkRemoteConfig() {
        // Both flags are reset so that a previous run's outcome cannot suppress this one.
        timedOut = false;
        requestCompleted = false;
        final int lastChanged = getReloadCount();

        Logger.log(TAG, "KEY: " + firebaseReloadKey);
        Logger.log(TAG, "LAST CHANGED: " + lastChanged);

        final FirebaseRemoteConfig firebaseRemoteConfig = remoteConfig.fetchRemoteConfig(false, firebaseDefaults);
        firebaseRemoteConfig.fetch(RemoteConfigKeys.cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) throws NumberFormatException {
                        // Skipped when the timer already fell back to the cache, which stops the
                        // list from loading twice.
                        if (!timedOut) {
                            // Mark complete
                            requestCompleted = true;

                            // Fetched values are activated before getLong reads them, so the
                            // counter reflects this fetch.
                            firebaseRemoteConfig.activateFetched();
                            if (task.isSuccessful()) {
                                // The long is narrowed to int, matching the int counter kept in
                                // preferences.
                                changeCount = (int) firebaseRemoteConfig.getLong(firebaseReloadKey);
                                Logger.log(TAG, "TIMES CHANGED: " + changeCount);
                                if (changeCount != lastChanged) {
                                    Logger.log(TAG, ">> REQUEST NEW...");
                                    requestFontPacks();
                                } else {
                                    loadFromCache();
                                }
                            } else {
                                Logger.log(TAG, "Task UNSUCCESSFUL: ");
                                loadFromCache();
                            }
                        }
                    }
                });

        timer.start(new Runnable() {
            @Override
            public void run() {
                // Only takes over when the remote-config callback has not finished yet.
                if (!requestCompleted) {
                    timedOut = true;
                    Logger.log(TAG, "TIMES OUT");
                    loadFromCache();
                } else {
                    timedOut = false;
                }
            }
        });
    }

    /**
     * Shows a loading dialog and enqueues the list request. On success, the response is serialised
     * back to JSON, stored as the new cache and saved with the current changeCount. On failure,
     * the existing cache is used, or the screen closes if there is none.
     */
    private void requestFontPacks() {
        Logger.log(TAG, "REQUEST LIST FONT PACKS: STARTING.... ");
        DialogUtils.getInstance().showLoading(this);
        getApiService()
                .getListFontPacks("com.BestPhotoEditor.TextOnPhoto", getApiKey())
                .enqueue(new NetworkCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        handleResponse((NetResponse<Data>) response);
                    }

                    public void handleResponse(NetResponse<Data> response) {
                        DialogUtils.getInstance().hideLoading(FontsManagerActivity.this);
                        Data data = response.getData();

                        // Save cache json font data
                        Gson gson = new Gson();
                        String json = gson.toJson(data);
                        saveCachedJson(json);

                        // Save changed count
                        saveReloadCount(changeCount);

                        // Show font packs list
                        List<FontPacks> fontPacks = data.getFontPacks();
                        showFontPacks(fontPacks);

                    }

                    @Override
                    public void onFailed(NetworkError error) {
                        DialogUtils.getInstance().hideLoading(FontsManagerActivity.this);
                        Logger.log(TAG, "LIST FONT PACKS FAILED: " + error.getMessage());
                        cachedJson = PreferenceUtils.getString(CACHE_JSON_FONT_DATA, "");

                        if (!TextUtils.isEmpty(cachedJson)) {
                            Logger.log(TAG, "LOAD FONT PACKS FROM CACHED");
                            List<FontPacks> fontPacks = new Gson()
                                    .fromJson(cachedJson, Data.class)
                                    .getFontPacks();
                            showFontPacks(fontPacks);
                        } else {
                            ToastUtils.show(R.string.message_network_not_available);
                            finish();
                        }

                    }
                });

    }

    /**
     * A pack counts as installed only when its folder holds exactly the expected number of files.
     * For example, 7 files for a totalFonts of 10 means an incomplete extraction, so the pack is
     * listed again.
     */
    private boolean isPackDownloaded(String packFolder, int totalFonts) {
        File packDir = new File(packFolder);
        if (packDir.exists()) {
            Logger.log(TAG, "FOLDER: " + packFolder);
            Logger.log(TAG, "; total: " + (packDir.listFiles()).length);
        }
        return packDir.exists() && packDir.listFiles().length == totalFonts;
    }

    /**
     * folder to store each pack
     */
    private String getPackFolder(String packMd5) {
        // Packs are stored by MD5, for example fontSavePath + "/" + md5; the same name is used
        // when extracting in verifyAndUnzip.
        return fontSavePath + File.separator + packMd5;
    }

    /**
     * Filters out installed packs before building the adapter. A null or empty list yields no
     * entries and shows the empty layout.
     */
    private void showFontPacks(List<FontPacks> fonts) {

        /**
         * Remove packs downloaded (only show non downloaded packs)
         */
        List<FontPacks> notDownloaded = new ArrayList<>();
        int size = fonts != null ? fonts.size() : 0;
        for (int i = 0; i < size; i++) {
            FontPacks fontPack = fonts.get(i);

            String packFolder = getPackFolder(fontPack.getMd5Code());

            /**
             * Case not download or incomplete download
             */
            if (!isPackDownloaded(packFolder, fontPack.getTotalFonts())) {
                notDownloaded.add(fontPack);
            }
        }

        if (notDownloaded.isEmpty()) {
            emptyFontsLayout.setVisibility(View.VISIBLE);
        } else {
            emptyFontsLayout.setVisibility(View.GONE);
            // connectionState tells the adapter whether the device was offline when the screen
            // opened.
            FontPackAdapter fontPackAdapter = new FontPackAdapter(this, notDownloaded, this, connectionState);
            // The adapter also receives the empty view and reloadDelay, the value derived in
            // onCreate from the animator timings.
            fontPackAdapter.setEmptyView(emptyFontsLayout);
            fontPackAdapter.setDelayMillis(reloadDelay);
            recyclerView.setAdapter(fontPackAdapter);
        }
    }

    @Override
    public void onFontPackClick(FontPacks fontPack, int position) {
        selectedPack = fontPack;
        if (hasStoragePermission()) {
            if (DeviceUtils.isNetworkAvailable(this)) {
                downloadPack(selectedPack);
            } else {
                ToastUtils.show(R.string.message_network_not_available);
            }
        }
    }

    /**
     * The ZIP URL is built from the base URL and the pack's ZIP name, and the local target is
     * zipSavePath/name.zip. The download itself only starts after the rewarded video.
     */
    private void downloadPack(FontPacks fontPack) {

        zipName = fontPack.getNameZip();
        String zipUrl = NetworkConfig.getBaseUrl() + "App/PhotoEditor/Fonts/ZIP/" + fontPack.getNameZip() + ".zip";

        String outFile = zipSavePath + "/" + fontPack.getNameZip() + ".zip";
        Logger.log(TAG, "OUT ZIP FILES: " + outFile);
        verifyAds(outFile, zipUrl, fontPack.getMd5Code());
    }

    /**
     * Verify ads
     */
    private void verifyAds(final String zipFilePath, final String downloadUrl, final String md5Code) {
        // Check connection network
        if (!DeviceUtils.isNetworkAvailable(this)) {
            ToastUtils.show(R.string.message_network_not_available);
            Logger.log(TAG, "message_not_connect_network");
            return;
        }

        // If current ad is detached> need reinit rewarded ads
        if (RewardedVideoManager.getInstance().isDetached()) {
            setupAds();
        }

        DialogUtils.getInstance().showLoading(this, getString(R.string.message_loading_ads));
        RewardedVideoManager.getInstance().show(new AdStateListener() {
            @Override
            public void onVideoRewarded() {
                Logger.log(TAG, "UNLOCKED. DOWNLOAD FONT PACK");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadFile(zipFilePath, downloadUrl, md5Code);
                    }
                });
            }

            @Override
            public void onAdFailed() {
                DialogUtils.getInstance().hideLoading(FontsManagerActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.text_video_system_busy, Toast.LENGTH_LONG);
                    }
                });
            }

            @Override
            public void onVideoClosedWithoutReward() {
                DialogUtils.getInstance().hideLoading(FontsManagerActivity.this);
            }

            @Override
            public void onVideoStarted() {
                DialogUtils.getInstance().hideLoading(FontsManagerActivity.this);
            }
        });
    }

    /**
     * The dialog is created once and reused for later downloads. It cannot be cancelled, so it
     * stays up until the listener dismisses it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.ProgressDialogStyle);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(R.string.title_download_font_dialog);
            progressDialog.setMessage(getString(R.string.message_download_font_dialog));
            progressDialog.setCancelable(false);
        }

        progressDialog.show();

        // Below Lollipop, the dialog window background is made transparent.
        if (DeviceUtils.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    /**
     * "Yes" repeats the download with the same file, URL and checksum; "No" only closes the
     * dialog.
     */
    private void showDownloadErrorDialog(final String zipFilePath, final String downloadUrl, final String md5Code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.InfoDialogStyle);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.title_dialog_download_error);
        builder.setMessage(R.string.message_download_error);

        builder.setPositiveButton(R.string.text_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        retryDownload(zipFilePath, downloadUrl, md5Code);
                    }
                });
            }
        });

        builder.setNegativeButton(R.string.text_button_no, null);

        builder.create()
                .show();
    }

    private void retryDownload(String zipFilePath, String downloadUrl, String md5Code) {
        Logger.log(TAG, "Start download file: " + downloadUrl);
        downloadFile(zipFilePath, downloadUrl, md5Code);
    }

    /**
     * Download file with Restful
     */
    private void downloadFile(final String zipFilePath, final String downloadUrl, String md5Code) {
        this.zipFilePath = zipFilePath;
        this.downloadUrl = downloadUrl;
        this.md5Code = md5Code;

        showProgressDialog();

        final DownloadListener listener = new DownloadListener() {
            @Override
            public void onProgress(long currentBytes, long totalBytes, boolean done) {
                // For progress update in here
                int percent = (int) ((currentBytes * 100) / totalBytes);
                // Update progress bar
                progressDialog.setProgress(percent);
            }

            @Override
            public void onError(int statusCode, String error) {
                Logger.error(TAG, "ERROR Status Code: " + statusCode + "; " + error);
                progressDialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fields are read here rather than parameters, so the retry uses the
                        // latest download's values.
                        showDownloadErrorDialog(FontsManagerActivity.this.zipFilePath,
                                FontsManagerActivity.this.downloadUrl, FontsManagerActivity.this.md5Code);
                    }
                });
            }

            @Override
            public void onSuccess(ResponseBody response) {
                // For complete update in here

                // Write to disk
                boolean canWrite = writeResponseToFile(FontsManagerActivity.this.zipFilePath, response);
                Logger.log(TAG, "FILE DOWNLOAD SUCCESS > WRITE TO DISK: " + canWrite);
                if (canWrite) {
                    // Create font folders if not existed
                    DeviceUtils.createFolder(fontSavePath);
                    DeviceUtils.createFolder(zipSavePath);

                    File zipFile = new File(FontsManagerActivity.this.zipFilePath);
                    verifyAndUnzip(zipFile, FontsManagerActivity.this.md5Code);
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    // A failed write is reported with status -1 and an empty message so that the
                    // same retry dialog appears.
                    onError(-1, "");
                }
            }
        };

        // Run the download off the main thread
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                FileDownloader downloader = new FileDownloader();
                downloader.download(FontsManagerActivity.this.downloadUrl, listener);
                return null;
            }
        }.execute();
    }

    /**
     * Returns true only when every byte was copied and both streams closed without error. A close
     * failure turns an earlier success back into false.
     */
    private boolean writeResponseToFile(String outputFile, ResponseBody body) {

        int count;
        boolean saved = false;
        InputStream in = null;
        OutputStream out = null;

        try {

            //create folders to save
            DeviceUtils.createFolder(fontSavePath);
            DeviceUtils.createFolder(zipSavePath);

            byte data[] = new byte[4096];

            File zipFile = new File(outputFile);

            // Delete old
            if (zipFile.exists()) {
                zipFile.delete();
            }

            body.contentLength();
            in = body.byteStream();
            out = new FileOutputStream(zipFile);
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);

            }

            out.flush();
            Logger.log(TAG, "File saved to: " + zipFilePath);

            saved = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    saved = false;
                }
            }

        }

        return saved;
    }

    /**
     * A checksum mismatch keeps the ZIP and offers a retry. A match extracts into the MD5-named
     * pack folder and then deletes the ZIP, whether extraction succeeded or not. The UI steps run
     * through runOnUiThread.
     */
    private void verifyAndUnzip(final File zipFile, String md5Code) {

        // Check verify file download success
        if (Md5Utils.checkMd5(md5Code, zipFile)) {
            Logger.log(TAG, "ZIP CheckMD5 successful ");
            // Extract
            try {

                // Create font folders if not existed
                DeviceUtils.createFolder(fontSavePath);
                DeviceUtils.createFolder(zipSavePath);
                String packFolder = getPackFolder(md5Code);
                DeviceUtils.createFolder(packFolder);

                // Extract font files to folder
                ZipFile zipFile2 = new ZipFile(zipFile.getPath());
                extractInsideFolder(zipFile2, packFolder);

                Logger.log(TAG, "ZIP Unzip successful");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reload broadcast goes out before the success dialog. The list entry
                        // is only removed when the user confirms that dialog.
                        sendReloadBroadcast();
                        onUnzipSuccess();
                    }
                });
            } catch (final ZipException e) {
                Logger.log(TAG, "Unzip UnSuccessful");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.zip_extract_fail);
                    }
                });
            }

            Logger.log(TAG, "Deleted ZIP cache? " + zipFile.delete());

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDownloadErrorDialog(zipFilePath, downloadUrl, FontsManagerActivity.this.md5Code);
                }
            });
        }

    }

    /**
     * Resolves each entry against the canonical target folder and throws before anything is
     * written if one would land outside it. For example, with folder /f/abc, "a.ttf" becomes
     * /f/abc/a.ttf and passes, while "../x.ttf" becomes /f/x.ttf and fails. The trailing separator
     * in the prefix stops /f/abcd from matching /f/abc.
     */
    private static void extractInsideFolder(ZipFile zip, String folder) throws ZipException {
        try {
            File base = new File(folder).getCanonicalFile();
            String basePrefix = base.getPath() + File.separator;
            for (Object item : zip.getFileHeaders()) {
                String name = ((FileHeader) item).getFileName();
                File target = new File(base, name).getCanonicalFile();
                if (!target.equals(base) && !target.getPath().startsWith(basePrefix)) {
                    throw new ZipException("Entry outside target folder: " + name);
                }
            }
        } catch (IOException e) {
            throw new ZipException(e);
        }
        zip.extractAll(folder);
    }

    /**
     * The preference key is the ZIP name followed by the MD5; the adapter entry is removed only
     * when the user taps OK.
     */
    private void onUnzipSuccess() {
        // Mark downloaded
        markPackDownloaded(zipName, md5Code);

        // Dialog finish
        DialogUtils.getInstance()
                .showMessageDialog(this, false,
                        R.string.message_download_font_success,
                        R.string.text_button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                refreshPackAdapter(md5Code);

                            }
                        }, R.style.InfoDialogStyle);
    }

    private void refreshPackAdapter(String packMd5) {
        FontPackAdapter adapter = (FontPackAdapter) recyclerView.getAdapter();
        // Finds the item to drop by the pack's MD5, the same value used to name its folder.
        adapter.removeFontPack(packMd5);
    }

    private void sendReloadBroadcast() {
        Intent intent = new Intent("BAZOOKA_ACTION_RELOAD_FONTS");
        sendBroadcast(intent);
    }

    private void markPackDownloaded(String zipName, String packMd5) {
        String packDownloaded = joinPaths(zipName, packMd5);
        PreferenceUtils.putBoolean(packDownloaded, true);
    }

    /**
     * Concatenates with no separator, so "serif" and "ab12" give "serifab12".
     */
    private String joinPaths(String zipName, String packMd5) {
        return zipName + packMd5;
    }

    public boolean hasStoragePermission() {
        String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        return checkPermission(REQUEST_CODE_WRITE_EXTERNAL_STORAGE, storagePermission);
    }

    /**
     * Returns true only when access is already granted; otherwise it starts the system request and
     * returns false.
     */
    private boolean checkPermission(int requestCode, String permission) {
        // Check whether the permission is already granted or not.
        if (PermissionUtils.hasPermission(this, permission)) {
            return true;
        } else {
            // Fire that permission request
            PermissionUtils.requestPermission(this, permission, requestCode);
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A grant resumes the pending download. A denial that may still be explained shows the
        // rationale and asks again. Any other denial offers to open the app settings.
        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE: {
                if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downloadPack(selectedPack);
                } else {
                    // Permission Denied
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                    } else {
                        showPermissionDeniedDialog();
                    }
                }

                break;
            }
        }
    }

    private void showPermissionDeniedDialog() {
        PermissionUtils.showPermissionDeniedDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.openAppSettings(FontsManagerActivity.this, false);
            }
        }, null);
    }

    private void requestPermission(final String permission, final int requestCode) {
        PermissionUtils.showPermissionRationaleDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionUtils.requestPermission(FontsManagerActivity.this, permission, requestCode);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Denied permission
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases both ad ids so that AdManager does not keep ads tied to this screen.
        super.onDestroy();
        AdManager.getInstance().destroyAds(firstAdId);
        AdManager.getInstance().destroyAds(secondAdId);
    }
}
