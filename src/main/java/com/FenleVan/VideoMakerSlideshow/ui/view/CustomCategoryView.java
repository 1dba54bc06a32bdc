/*
 * Bottom editing toolbar of the slideshow maker: a horizontal category strip switches which
 * content panel shows (theme list, duration, music, transition), and some categories are forwarded
 * to a ThemeOnlineListener. The theme list always starts with two local placeholders, with ids 0
 * and 1. loadThemes then fills it from the Realm cache or from the theme server. A Firebase Remote
 * Config version number decides whether the cache is stale, and a timeout races the config fetch.
 * Theme taps are turned into progress dialogs, download dialogs or listener callbacks, depending
 * on list position, download state and network.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lansatix.util.DeviceUtils;
import lansatix.util.PreferenceUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.api.MusicService;
import com.FenleVan.VideoMakerSlideshow.api.response.ThemeResponse;
import com.FenleVan.VideoMakerSlideshow.callback.FontPickListener;
import com.FenleVan.VideoMakerSlideshow.callback.ThemeOnlineListener;
import com.FenleVan.VideoMakerSlideshow.config.DefaultSettings;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.database.RealmManager;
import com.FenleVan.VideoMakerSlideshow.model.CategoryItem;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.FenleVan.VideoMakerSlideshow.ui.activity.VideoMakerActivity;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.CategoryAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.ThemeCategoryAdapter;
import com.FenleVan.VideoMakerSlideshow.render.ThemeUtils;
import com.FenleVan.VideoMakerSlideshow.util.IconResolver;
import com.privoza.analytics.AudioFileManager;
import com.privoza.analytics.RemoteConfigKeys;
import com.privoza.analytics.UiHandler;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.privoza.networklibs.core.network.RestClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import io.realm.ImportFlag;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Control show category list
 */

public class CustomCategoryView extends LinearLayout implements View.OnClickListener,
        FontPickListener, CategoryAdapter.OnCategorySelectedListener,
        ThemeCategoryAdapter.ThemeSelectListener, CustomDurationDetailView.DurationChangeListener {

    /**
     * Tab for each category, matched by index with the names in R.array.array_category; that array
     * must not have more entries than this one, or initCategories goes out of bounds.
     */
    private final static IconResolver.ToolTab CATEGORIES[] = {
        IconResolver.ToolTab.THEME,
        IconResolver.ToolTab.DURATION,
        IconResolver.ToolTab.MUSIC,
        IconResolver.ToolTab.STICKER,
        IconResolver.ToolTab.FILTER,
        IconResolver.ToolTab.SUBTITLE,
        IconResolver.ToolTab.TRANSITION
    };

    private VideoMakerActivity activity;
    private RecyclerView recyclerCategory;
    private CategoryAdapter categoryAdapter;
    private List<CategoryItem> categoryItems = new ArrayList<>();
    private RecyclerView recyclerTheme;
    private ThemeCategoryAdapter themeAdapter;
    private List<ThemeOnline> themeList = new ArrayList<>();
    private ThemeOnlineListener categoryChangeListener;
    private RelativeLayout durationLayout;
    private LinearLayout musicLayout;
    private CustomTransitionView transitionView;
    private TextView songNameView;
    private LinearLayout pickImageLayout;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    private SeekBar volumeSeekBar;
    private CustomDurationDetailView durationDetailView;
    /**
     * Set when the timeout fired before Remote Config answered, so the late config result is
     * ignored instead of adding the local themes a second time.
     */
    private boolean reloadPending = false;
    /**
     * Set when Remote Config answered; the timeout reads it to decide whether it still has to load
     * the cache.
     */
    private boolean remoteFetched = false;
    /**
     * Theme list version read from Remote Config; it stays 1 unless a successful fetch sets it,
     * and it is saved after a server reload.
     */
    private int themeVersion = 1;
    private UiHandler backgroundExecutor;
    private CustomProgressBar themeProgressBar;
    private ImageView pickAudioIcon;
    private AudioFileManager appConfig;
    private ThemeOnline selectedTheme;

    public CustomCategoryView(@NonNull Context context) {
        this(context, null);
    }

    public CustomCategoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCategoryView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The view must be inflated with a VideoMakerActivity context, or this cast throws
        // ClassCastException.
        this.activity = (VideoMakerActivity) context;
        initViews(context);
    }

    public void setOnChangeCategoryListener(ThemeOnlineListener listener) {
        this.categoryChangeListener = listener;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.seekBarListener = onSeekBarChangeListener;
        // Stored as well as attached.
        this.volumeSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.custom_category_view, this, false);
        addView(view);

        recyclerCategory = view.findViewById(R.id.recyclerCategory);
        recyclerTheme = view.findViewById(R.id.recyclerTheme);
        themeProgressBar = view.findViewById(R.id.progress_load_themes);
        durationLayout = view.findViewById(R.id.rlDuration);
        musicLayout = view.findViewById(R.id.rlMusic);
        transitionView = view.findViewById(R.id.llTransition);
        songNameView = view.findViewById(R.id.tvNameSong);
        // Looked up through this layout rather than the inflated child; this works because the
        // child has already been added above.
        pickImageLayout = findViewById(R.id.linear_pick_image);
        pickAudioIcon = findViewById(R.id.image_icon_pick_audio);
        volumeSeekBar = view.findViewById(R.id.progressVolume);
        durationDetailView =  view.findViewById(R.id.duration);
        DeviceUtils.setOnCustomClick(pickImageLayout, this::onPickImageTouched);
        volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        transitionView.setOnClickItemTransitionListener(this);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerCategory.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter(context, categoryItems);
        recyclerCategory.setAdapter(categoryAdapter);

        LinearLayoutManager themeLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerTheme.setLayoutManager(themeLayoutManager);
        themeAdapter = new ThemeCategoryAdapter(context, themeList);
        recyclerTheme.setAdapter(themeAdapter);
        themeAdapter.setListener(this);

        backgroundExecutor = UiHandler.create();
        appConfig = AudioFileManager.getInstance(context);
        // Starts with only the theme list visible, matching the first category, which
        // initCategories marks as selected.
        hideContentViews();
        recyclerTheme.setVisibility(VISIBLE);
        initCategories();
        durationDetailView.setOnDurationChangeListener(this);
        categoryAdapter.setListener(this);

        ImageViewCompat.setImageTintList(pickAudioIcon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_pick_audio)));
    }

    private void onPickImageTouched(View view, MotionEvent motionEvent) {
        onClick(view);
    }

    private void setThemeProgressVisible(boolean visible){
        themeProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Adds the None and default placeholders, then picks a source. With fewer than two cached
     * themes it goes to the server, or just shows the placeholders when offline. Otherwise it
     * checks Remote Config when online, or shows the cache when offline. Calling it again appends
     * the placeholders again.
     */
    public void loadThemes () {
        setThemeProgressVisible(true);
        addNoneTheme();
        addDefaultTheme();
        List<ThemeOnline> onlineThemeList = RealmManager.getInstance().findAll(ThemeOnline.class);
        // Fewer than two stored themes means the cache has nothing useful to check a version
        // against.
        if (onlineThemeList.size() < 2){
            if (DeviceUtils.isNetworkAvailable(activity)) loadThemesFromServer(false);
            else finishThemeLoading();
        } else {
            if (DeviceUtils.isNetworkAvailable(activity)) fetchThemesFromRemote();
            else loadLocalThemes();
        }
    }

    private int getLastCachedTheme() {
        // Theme list version saved at the last successful server reload; it defaults to 1.
        return PreferenceUtils.getInt("RELOAD_LIST_THEME", 1);
    }

    private void saveLastCachedTheme(int theme) {
        PreferenceUtils.putInt("RELOAD_LIST_THEME", theme);
    }

    /**
     * Resets both race flags before each fetch, because whichever of onRemoteConfigFetched and
     * onRemoteConfigTimeout runs first decides which source fills the list.
     */
    private void fetchThemesFromRemote() {
        reloadPending = false;
        remoteFetched = false;
        int lastCachedTheme = getLastCachedTheme();
        final FirebaseRemoteConfig remoteConfig = appConfig.fetchRemoteConfig(false, DefaultSettings.getDefaults());
        // The cached version is captured now, so the comparison uses the value from before any
        // reload in this cycle.
        remoteConfig.fetch(RemoteConfigKeys.cacheExpiration).addOnCompleteListener(status -> onRemoteConfigFetched(remoteConfig, lastCachedTheme, status));
        // Schedules the timeout path in parallel with the fetch; its delay is whatever UiHandler
        // uses.
        backgroundExecutor.start(this::onRemoteConfigTimeout);
    }

    /**
     * Loads the cache or reloads from the server, based on the fetched version. For example, if
     * the config version is 3 and the cached version is 2, the server is queried; if both are 2,
     * the local cache is shown.
     */
    private void onRemoteConfigFetched(FirebaseRemoteConfig remoteConfig, int lastCachedTheme, Task status) {

        // The timeout already filled the list from cache, so loading again here would add
        // duplicate entries.
        if (reloadPending) {
            return;
        }

        remoteFetched = true;

        // Activation happens before the value is read, so getLong sees the newly fetched value
        // rather than the previously active one.
        remoteConfig.activateFetched();

        if (status.isSuccessful()) {
            this.themeVersion = (int) remoteConfig.getLong("ALL_REQUEST_VIDEO_THEME");
            if (themeVersion != lastCachedTheme) {
                loadThemesFromServer(true);
            } else {
                // Ignore, just use local cache
                loadLocalThemes();
            }
        } else {
            // Could not fetch config this time, use local cache
            loadLocalThemes();
        }
    }

    private void onRemoteConfigTimeout() {
        // Timeout!

        if (!remoteFetched) {
            // Remote config has not answered yet,
            // just fetching cached themes
            reloadPending = true;
            // Shows the cache right away; a later config answer is ignored because of
            // reloadPending.
            loadLocalThemes();
        } else {
            // Seems that remote config just loaded?
            // Ignore...
            reloadPending = false;
        }
    }

    public void scrollToCategory(int index) {
        // The 200 ms delay lets the category list settle before scrolling; it runs on a Handler
        // bound to the calling thread's looper.
        new Handler().postDelayed(() -> scrollRecyclerTo(index), 200);
    }

    private void scrollRecyclerTo(int index) {
        if (recyclerCategory != null) {
            recyclerCategory.scrollToPosition(index);
        }
    }

    /**
     * Every panel is hidden before one is shown, so at most one content panel is visible after a
     * category switch.
     */
    private void hideContentViews() {
        durationLayout.setVisibility(GONE);
        musicLayout.setVisibility(GONE);
        transitionView.setVisibility(GONE);
        recyclerTheme.setVisibility(GONE);
    }

    private void initCategories() {

        String[] strNames = getResources().getStringArray(R.array.array_category);

        int index = 0;
        for (String name : strNames) {
            // Pairs the name at position index with the tab at the same position in CATEGORIES.
            CategoryItem toolItem = new CategoryItem(name, CATEGORIES[index]);
            if (index == 0) {
                toolItem.setSelected(true);
            }

            this.categoryItems.add(toolItem);
            index++;
        }

        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Refreshes the theme list and hides its spinner. Callers may run it more than once per load,
     * for example both before and after download states are refreshed.
     */
    private void finishThemeLoading() {
        if (themeAdapter != null) {
            themeAdapter.notifyDataSetChanged();
            setThemeProgressVisible(false);
        }
    }

    /**
     * Fetches the theme list from the server, appends it after the placeholders, and replaces the
     * cached themes in Realm. Any failed or unsuccessful response falls back to the local cache.
     */
    private void loadThemesFromServer(boolean bNotify) {
        MusicService service = RestClient.getInstance(MusicService.class).getCustomService();
        service.getThemes(DeviceUtils.getRequestParam()).enqueue(new NetworkCallback<NetResponse<ThemeResponse>>() {
            @Override
            public void onSuccess(NetResponse<ThemeResponse> response) {

                if (response == null || !response.getMeta().isSuccess()) {
                    loadLocalThemes();
                    return;
                }

                ThemeResponse data = response.getData();
                final List<ThemeOnline> themes = data.getThemeList();
                if (themeList != null) {
                    // Server themes are numbered from 2 so they follow the None (0) and default
                    // (1) placeholders; three themes get ids 2, 3 and 4.
                    int index = 2;
                    for (ThemeOnline theme : themes) {
                        theme.setDownloaded(false);
                        theme.setId(index++);
                    }

                    // Only on a version-triggered reload: themes whose extracted files are already
                    // complete are reloaded from disk, so existing downloads stay usable.
                    if (bNotify) {
                        for (ThemeOnline theme : themes) {
                            final String themeThumb = theme.getThumb();
                            // The folder name is the thumb name up to its first dot, for example
                            // "sunset.png" gives "sunset"; a thumb with no dot makes substring
                            // throw.
                            final String themeNoExtension = themeThumb.substring(0, themeThumb.indexOf("."));
                            if (ThemeUtils.isThemeComplete(StoragePaths.extractDir + "/" + themeNoExtension, theme.getTotalFiles())) {
                                ThemeUtils.reloadTheme(theme);
                            }
                        }
                    }

                    themeList.addAll(themes);
                }

                WorkQueue.getInstance().execute(new WorkQueue.Callback() {
                    @Override
                    public void doInBackground() {
                        Realm realm = Realm.getDefaultInstance();
                        try {
                            realm.beginTransaction();
                            // Deletes only cached server themes (id greater than 1), so the two
                            // placeholders are kept, then stores the new list in a separate
                            // transaction.
                            realm.where(ThemeOnline.class)
                                    .greaterThan("id", 1)
                                    .findAll()
                                    .deleteAllFromRealm();
                            realm.commitTransaction();

                            realm.beginTransaction();
                            realm.copyToRealm(themes, new ImportFlag[0]);
                            realm.commitTransaction();
                        } finally {
                            realm.close();
                        }
                    }

                    @Override
                    public void onPostExecute() {

                    }

                    @Override
                    public void onCancelled() {

                    }
                });

                // Saving the version makes the next launch with the same config version use the
                // cache. It is written while the Realm write may still be running in the
                // background.
                saveLastCachedTheme(themeVersion);

                finishThemeLoading();
            }

            @Override
            public void onFailed(NetworkError error) {
                loadLocalThemes();
            }
        });
    }

    /**
     * Shows the cached server themes at once, then re-checks their download state in the
     * background and refreshes the list a second time when that finishes.
     */
    private void loadLocalThemes() {
        final List<ThemeOnline> themes =  RealmManager.getInstance().findAllWhereIntGreaterThan(ThemeOnline.class, "id", 1);
        themeList.addAll(themes);

        finishThemeLoading();

        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                ThemeUtils.refreshDownloadState(themes);
            }

            @Override
            public void onPostExecute() {
                finishThemeLoading();
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Placeholder at id 0 meaning no theme; it is marked downloaded so it never triggers a
     * download.
     */
    private void addNoneTheme() {
        ThemeOnline theme = new ThemeOnline();
        theme.setName(getContext().getString(R.string.theme_none));
        theme.setId(0);
        theme.setDownloaded(true);
        themeList.add(theme);
    }

    /**
     * Placeholder at id 1 for the built-in theme, named with the app title and always available.
     */
    private void addDefaultTheme() {
        ThemeOnline theme = new ThemeOnline();
        theme.setName(StoragePaths.appTitle);
        theme.setId(1);
        theme.setDownloaded(true);
        themeList.add(theme);
    }

    @Override
    public void onCategorySelected(CategoryItem tool, int position) {
        // Theme, transition, duration and music swap the visible panel. Sticker, filter and
        // subtitle leave the panels unchanged; they call the listener and scroll the strip to the
        // tapped category.
        switch (tool.getTab()) {
            case THEME:
                hideContentViews();
                recyclerTheme.setVisibility(VISIBLE);
                break;

            case STICKER:
                categoryChangeListener.onStickerSelected();
                scrollToCategory(position);
                break;

            case FILTER:
                categoryChangeListener.onCancel();
                scrollToCategory(position);
                break;

            case SUBTITLE:
                categoryChangeListener.onError();
                scrollToCategory(position);
                break;

            case TRANSITION:
                hideContentViews();
                transitionView.setVisibility(VISIBLE);
                break;

            case DURATION:
                hideContentViews();
                durationLayout.setVisibility(VISIBLE);
                break;

            case MUSIC:
                hideContentViews();
                musicLayout.setVisibility(VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the pick-image area reacts here; it calls onFinish on the listener, so
        // setOnChangeCategoryListener must be called before any tap.
        if (view.getId() == R.id.linear_pick_image) {
            categoryChangeListener.onFinish();
        }
    }

    public void setTvSong(String string) {
        songNameView.setText(string);
    }

    public boolean hasNetwork () {
        return isNetworkAvailable(getContext());
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetworkInfo = BaseActivity.getActiveNetworkInfo(context);
        // No active network, or one that is not connected, counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showNetworkError() {
        showMessageDialog(getContext().getString(R.string.message_network_not_available));
    }

    public void showMessageDialog(String message) {
        final Dialog dialog = new Dialog(getContext());
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.v3_dialog_notify);
        final TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        final Button btnOK = (Button) dialog.findViewById(R.id.btnClose);
        tvMessage.setText(message);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Loads the default theme in the background. After that, it hands either that theme or the
     * stored id-1 record to the callback. If the stored record is used and it is missing, get(0)
     * throws.
     */
    private void loadSelectedTheme(WorkQueue.WorkCallback<ThemeOnline> callback) {
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                ThemeOnline theme = ThemeUtils.loadDefaultTheme(activity);
                // A null result keeps any earlier selectedTheme, so the fallback below runs only
                // if none was ever loaded.
                if (theme != null) selectedTheme = theme;
            }

            @Override
            public void onPostExecute() {
                if (callback != null) {
                    if (selectedTheme == null) {
                        // Fallback to default theme
                        selectedTheme = RealmManager.getInstance().findAllWhereIntegerEquals(ThemeOnline.class, "id", 1).get(0);
                    }
                    callback.onWork(selectedTheme);
                }
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    @Override
    public void onThemeSelected(ThemeOnline theme, int position) {
        // Position 0 (None) and position 1 (default) are handled without any download check. None
        // is applied after a 500 ms delay behind a progress dialog; the default theme is loaded
        // first.
        if (position == 0) {
            activity.showProgress();
            WorkQueue.getInstance().postDelayed(() -> applyTheme(theme, position), 500);
        } else if (position == 1) {
            activity.showProgressWithMessage(activity.getString(R.string.text_loading_themes));
            loadSelectedTheme(theme1 -> applyThemeAt(position, theme1));
        } else {
            // Themes not yet downloaded open the download dialog when online or show a network
            // error when offline. Downloaded themes go straight to onThemeDownloaded with 0L. The
            // activity must still be alive for either path.
            if (theme.isDownloaded() == false && hasNetwork() == true) {
                if (activity == null || activity.isFinishing()) {
                    return;
                } else {
                    activity.showThemeDialog(theme, position);
                }
                return;
            }
            if ((theme.isDownloaded() == false) && (hasNetwork() == false)) {
                this.showNetworkError();
                return;
            }
            if (theme.isDownloaded() == false) {
                if (activity == null || activity.isFinishing()) {
                    return;
                } else {
                    activity.showThemeDialog(theme, position);
                }
            } else {
                if (activity != null && !activity.isFinishing()) {
                    categoryChangeListener.onThemeDownloaded(theme, 0L);
                }
            }
        }
    }

    private void applyTheme (ThemeOnline theme, int position) {
        // Both apply paths end in the same listener call; they differ only in parameter order.
        categoryChangeListener.onThemeProgress(theme, position);
    }

    private void applyThemeAt(int position, ThemeOnline theme){
        // Used as the callback target after loadSelectedTheme resolves the theme.
        categoryChangeListener.onThemeProgress(theme, position);
    }

    public void setVolume(int value) {
        // Setting the progress makes the seek bar call its listener with fromUser false.
        volumeSeekBar.setProgress(value);
    }

    public void setDuration(int intProVal) {
        durationDetailView.setDuration(intProVal);
    }

    @Override
    public void onFontPicked(IconResolver.TransitionStyle transitionStyle) {
        // Font picks from the transition panel are forwarded to the listener as a text style
        // selection.
        categoryChangeListener.onTextStyleSelected(transitionStyle);
    }

    public CustomTransitionView getmLlTransition() {
        return this.transitionView;
    }

    public void scrollThemeAdapter(int position) {
        // Moves only the adapter's selection mark; the theme is not applied and the list is not
        // scrolled.
        themeAdapter.setSelectedPosition(position);
    }
}
