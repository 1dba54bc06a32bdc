/*
 * Shows a dialog that suggests other apps, one per page, with cancel and exit buttons. After the
 * view is created, loadSuggestions reads the cached JSON from preferences. With no cache it
 * fetches from the API if the device is online. With a cache it compares a remote-config change
 * counter with the stored one and chooses either the network or the cache. A fetched list is
 * cached as JSON together with the counter that triggered the fetch. Installed apps are removed
 * before the list reaches the pager. An empty or missing list hides the pager and shows an
 * exit-confirmation title.
 */
package com.raltavan.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.PreferenceUtils;

import com.privoza.analytics.AudioFileManager;
import com.privoza.analytics.RemoteConfigKeys;
import com.privoza.analytics.UiHandler;
import com.privoza.networklibs.core.ApiService;
import com.privoza.networklibs.core.model.MoreAppSuggest;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.privoza.networklibs.core.network.RestClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.raltavan.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Handles clicks for its own two buttons and forwards them to the listener; the dialog does not
 * dismiss itself, and clicks do nothing until setListener has been called.
 */
public final class MoreAppSuggestDialog extends DialogFragment implements View.OnClickListener{

    private ViewPager viewPager;
    private CirclePageIndicator circleIndicator;
    private MoreAppPagerAdapter pagerAdapter;
    private TextView cancelButton, exitButton, titleView;
    private MoreAppSuggestListener listener;
    private List<MoreAppSuggest> suggestions;
    private View rootView;

    private boolean isCircular = false;

    private HashMap<String, Object> defaultIds;
    private UiHandler timeoutHandler;
    private String cachedJson;
    private int loadAttempts = 0;

    private AudioFileManager remoteConfigHelper;
    private String remoteConfigKey;
    /**
     * timedOut and responded are shared by the remote-config callback and the timeout runnable, so
     * only the one that runs first loads the content; checkRemoteConfig resets both before each
     * attempt.
     */
    private boolean timedOut = false;
    private boolean responded = false;
    /**
     * The counter that a successful network fetch saves. For example, with a stored value of 3 and
     * a remote value of 4, the list is fetched and 4 is stored; the next check reads 4 from both
     * and uses the cache.
     */
    private int timesChanged = 1;

    /**
     * The bundle is expected to hold KEY_RELOAD, the remote-config key for the counter, and
     * DEFAULT_ID, a serializable HashMap; both are read in onViewCreated.
     */
    public static MoreAppSuggestDialog newInstance(Bundle bundle) {
        MoreAppSuggestDialog dialog = new MoreAppSuggestDialog();
        dialog.setArguments(bundle);
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        return dialog;
    }

    public void setListener(MoreAppSuggestListener listener) {
        this.listener = listener;
    }

    /**
     * Called from onViewCreated, so getDialog() must already return the shown dialog; a fragment
     * used without its dialog would fail here.
     */
    protected void setupDialogStyle() {
        setStyle(DialogFragment.STYLE_NO_TITLE,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("MoreAppSuggestDialog", "onCreate >>");
    }

    /**
     * cachedJson has already been read by loadSuggestions in onViewCreated, which runs before
     * onStart. For a 1080x1920 screen the width is 1004; the height wraps with no cache, or is
     * 1632 (85%) when a cache exists.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.log("MoreAppSuggestDialog", "onStart >>");
        DisplayMetrics metrics = DeviceUtils.getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = (int) (width * 0.93);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.6f;
        params.flags = 2;
        // CHECK CACHED JSON
        if(TextUtils.isEmpty(cachedJson)) {
            applyLayoutParams(params);
            Logger.log("MoreAppSuggestDialog","setSizeDialog NOT SET HEIGHT ...");
        }else{
            params.height = (int) (height * 0.85);
            applyLayoutParams(params);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * timeoutHandler and remoteConfigHelper are created here because checkRemoteConfig, reached
     * from onViewCreated, needs both of them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log("MoreAppSuggestDialog", "onCreateView >>");
        timeoutHandler = UiHandler.create();
        remoteConfigHelper = AudioFileManager.getInstance(getActivity());

        rootView = inflater.inflate(R.layout.dialog_more_app_suggestion, container, false);
        viewPager = rootView.findViewById(R.id.viewpager_more_app);
        circleIndicator = rootView.findViewById(R.id.circle_indicator);
        cancelButton = rootView.findViewById(R.id.text_view_cancel);
        exitButton = rootView.findViewById(R.id.text_view_exit);
        titleView = rootView.findViewById(R.id.text_dialog_suggest_title);
        cancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupDialogStyle();
        applyButtonLabels();

        // Names the remote-config long that serves as the change counter for the cached list.
        remoteConfigKey = getArguments().getString("KEY_RELOAD");
        defaultIds = (HashMap<String, Object>) getArguments().getSerializable("DEFAULT_ID");
        loadSuggestions();
    }

    private void loadSuggestions() {
        cachedJson = getCachedJson();
        // With no cache, an online device resets the stored counter to 1 and fetches; an offline
        // device only hides the pager. With a cache, checkRemoteConfig decides whether the cache
        // is stale.
        if(TextUtils.isEmpty(cachedJson)) {
            if(DeviceUtils.isNetworkAvailable(getContext())) {
                // The stored counter is reset first; a successful fetch then overwrites it with
                // timesChanged.
                saveLastChanged(1);
                fetchSuggestions();
            }else{
                hideMainLayout();
            }
        }else{
            checkRemoteConfig();
        }
    }

    private void checkRemoteConfig() {
        timedOut = false;
        responded = false;
        int lastChanged = getLastChanged();
        Logger.log("MoreAppSuggestDialog", "LAST CHANGED: " + lastChanged);
        final FirebaseRemoteConfig remoteConfig = remoteConfigHelper.fetchRemoteConfig(false, defaultIds);
        // The listener is bound to the activity, so Tasks drops it when the activity stops.
        remoteConfig.fetch(RemoteConfigKeys.cacheExpiration).addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // An answer that arrives after the timeout has already loaded the cache is
                // ignored.
                if(!timedOut) {
                    responded = true;
                    // Applies the fetched values so that getLong reads them instead of the older
                    // active ones.
                    remoteConfig.activateFetched();
                    if (task.isSuccessful()) {
                        timesChanged = (int) remoteConfig.getLong(remoteConfigKey);
                        Logger.log("MoreAppSuggestDialog", "TIMES CHANGED: " + timesChanged);
                        // a different change counter means the cached list is stale
                        if (timesChanged != lastChanged) {
                            Logger.log("MoreAppSuggestDialog", ">> REQUEST NEW...");
                            fetchSuggestions();
                        } else {
                            loadFromCache();
                        }
                    } else {
                        // A failed fetch falls back to the cached list, or to a network fetch if
                        // the cache has been cleared meanwhile.
                        Logger.log("MoreAppSuggestDialog", "Task UNSUCCESSFUL: ");
                        loadFromCache();
                    }
                }
            }
        });

        // fall back to the cache when remote config does not answer in time
        timeoutHandler.start(new Runnable() {
            @Override
            public void run() {
                // If the remote-config callback already answered, the timer only clears timedOut
                // and loads nothing.
                if(!responded) {
                    timedOut = true;
                    Logger.log("MoreAppSuggestDialog", "TIMES OUT");
                    loadFromCache();
                }else{
                    timedOut = false;
                }
            }
        });
    }

    /**
     * Re-reads preferences instead of trusting the cachedJson field. An empty cache leads to a
     * fetch or to the hidden layout, as in loadSuggestions, but without resetting the stored
     * counter.
     */
    private void loadFromCache() {
        cachedJson  = getCachedJson();
        if(TextUtils.isEmpty(cachedJson)) {
            if(DeviceUtils.isNetworkAvailable(getContext())) {
                fetchSuggestions();
            }else{
                hideMainLayout();
            }
        }else{
            Logger.log("MoreAppSuggestDialog","LOAD PHOTO FRAMES FROM CACHED");
            MoreAppSuggest moreAppSuggest =  new Gson().fromJson(cachedJson, MoreAppSuggest.class);
            suggestions = filterInstalled( moreAppSuggest.getListMoreApp());
            showSuggestions();
        }
    }

    /**
     * Only the window is null-checked; getDialog() itself must not be null here.
     */
    private void applyLayoutParams(WindowManager.LayoutParams params) {
        if(getDialog().getWindow() != null) {
            getDialog().getWindow().setAttributes(params);
        }
    }

    /**
     * ICE_CREAM_SANDWICH and later use setAllCaps; older versions replace the text with an
     * upper-cased copy of the string resources, using the default locale.
     */
    private void applyButtonLabels(){
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            cancelButton.setAllCaps(true);
            exitButton.setAllCaps(true);
        } else {
            String cancelText = getResources().getString(R.string.text_button_cancel_dialog);
            String exitText = getResources().getString(R.string.text_title_exit);
            cancelButton.setText(cancelText.toUpperCase());
            exitButton.setText(exitText.toUpperCase());
        }
    }

    /**
     * A dismiss that throws IllegalStateException is swallowed. The pending timeout is then
     * cancelled so that loadFromCache cannot run after the dialog is gone.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if(timeoutHandler != null) {
            timeoutHandler.cancel();
        }
    }

    /**
     * Only the cancel and exit ids are handled; other views that route clicks here are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_view_cancel) {
            if (listener != null) {
                listener.onCancelClicked();
            }
        } else if (id == R.id.text_view_exit) {
            if (listener != null) {
                listener.onExitClicked();
            }
        }
    }

    /**
     * Passed to getMoreAppSuggest as the request's language.
     */
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public ApiService getApiService() {
        return RestClient.getInstance().getService();
    }

    /**
     * The title is changed only while the fragment is attached, because getResources needs a host;
     * the pager and indicator are hidden either way.
     */
    private void hideMainLayout(){
        Logger.log("MoreAppSuggestDialog","hideMainLayout");
        viewPager.setVisibility(View.GONE);
        circleIndicator.setVisibility(View.GONE);
        if(isAdded()) {
            titleView.setText(R.string.message_confirm_exit_app);
            titleView.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * A null list, an empty list (for example, every suggested app already installed) or a
     * detached fragment leads to hideMainLayout. Otherwise the window is resized to 93% by 85% of
     * the screen, because the no-cache path in onStart left the height as wrap_content.
     */
    private void showSuggestions() {
        if(suggestions != null && suggestions.size() > 0 && isAdded()){
            DisplayMetrics metrics = DeviceUtils.getDisplayMetrics();
            if (metrics != null && getDialog() != null
                    && getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout((int) (metrics.widthPixels * 0.93), (int)(metrics.heightPixels * 0.85));
            }
            setupPager();
        }else{
            hideMainLayout();
        }
    }

    /**
     * On success the response data is serialized back to JSON and cached, and the counter is
     * stored. On failure the cache is used if present, and the layout is hidden otherwise.
     */
    private void fetchSuggestions() {
        Logger.log("MoreAppSuggestDialog", "getListMoreApp ...");
        getApiService().getMoreAppSuggest(getLanguageCode())
                .enqueue(new NetworkCallback<NetResponse<MoreAppSuggest>>() {
                    @Override
                    public void onSuccess(NetResponse<MoreAppSuggest> response) {
                        Logger.log("MoreAppSuggestDialog", "getListMoreApp onSuccess");
                        MoreAppSuggest responseData = response.getData();
                        Gson gson = new Gson();
                        cachedJson = gson.toJson(responseData);
                        cacheSuggestions(cachedJson);
                        // Storing the counter that triggered this fetch ties the cache to that
                        // value, so the next check with the same remote value loads from the
                        // cache.
                        saveLastChanged(timesChanged);

                        suggestions = filterInstalled(responseData.getListMoreApp());
                        showSuggestions();
                    }

                    @Override
                    public void onFailed(NetworkError error) {
                        Logger.log("MoreAppSuggestDialog", "LIST ERROR: " + error.getMessage());
                        cachedJson  = getCachedJson();
                        if(!TextUtils.isEmpty(cachedJson)) {
                            Logger.log("MoreAppSuggestDialog", "LOAD PHOTO FRAMES FROM CACHED");
                            MoreAppSuggest moreAppSuggest =  new Gson().fromJson(cachedJson, MoreAppSuggest.class);
                            suggestions = filterInstalled( moreAppSuggest.getListMoreApp());
                            showSuggestions();
                        }else{
                            hideMainLayout();
                        }
                    }
                });
    }

    private void cacheSuggestions(String json) {
        PreferenceUtils.putString("SUGGEST_APP", json);
    }

    private String getCachedJson(){
        return PreferenceUtils.getString("SUGGEST_APP", "");
    }

    private void saveLastChanged(int timesChanged) {
        PreferenceUtils.putInt("RELOAD_SUGGEST_APP", timesChanged);
    }

    private int getLastChanged() {
        // The default of 1 matches the starting value of timesChanged, so with no stored value a
        // remote counter of 1 counts as unchanged.
        return PreferenceUtils.getInt("RELOAD_SUGGEST_APP", 1);
    }

    /**
     * Builds a new list in the original order that leaves out every package DeviceUtils reports as
     * installed. A null input returns null, which showSuggestions treats as nothing to show.
     */
    private List<MoreAppSuggest> filterInstalled(List<MoreAppSuggest> suggests) {
        if(suggests == null) {
            return null;
        }
        List<MoreAppSuggest> list =  new ArrayList<>();
        int length = suggests.size();
        for(int i=0;i<length;i++) {
            MoreAppSuggest data = suggests.get(i);
            if(!DeviceUtils.isAppInstalled(data.getPackageName(), getActivity())) {
                list.add(data);
            }else{
                Logger.log("MoreAppSuggestDialog","PKG INSTALLED: " + data.getPackageName());
            }
        }
        return list;
    }

    /**
     * Pages go through the child fragment manager so that they belong to this dialog. A new
     * adapter is set on each call, and only while attached and the activity is not finishing.
     */
    private void setupPager() {
        if(isAdded()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            Activity activity = getActivity();
            if (fragmentManager != null && activity != null && !activity.isFinishing()) {
                pagerAdapter = new MoreAppPagerAdapter(fragmentManager);
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(0);
                circleIndicator.setViewPager(viewPager);
            }
        }
    }

    /**
     * Reads the suggestions field directly, so the page count and contents follow whatever list
     * was last assigned before the adapter was set.
     */
    public class MoreAppPagerAdapter extends FragmentStatePagerAdapter {

        public MoreAppPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            MoreAppSuggest item = suggestions.get(index);
            return MoreFragment.newInstance()
                    .bind(item, listener)
                    .attachPager(viewPager, isCircular);
        }

        @Override
        public int getCount() {
            return suggestions.size();
        }
    }

    /**
     * One page per suggestion. A page recreated from saved state gets its data back from
     * arguments, but it has no listener, because only bind sets it.
     */
    public static class MoreFragment extends Fragment implements View.OnClickListener {
        private View rootView;
        private ImageView iconView, adsImageView;
        private TextView titleView, storeNameView, descriptionView;
        private Button installButton;

        private ViewPager pager;
        private MoreAppSuggestListener listener;
        private MoreAppSuggest suggest;

        public static MoreFragment newInstance() {
            return new MoreFragment();
        }

        /**
         * Keeps the object and listener in fields and also a JSON copy in arguments; only the
         * arguments survive recreation of the fragment.
         */
        public MoreFragment bind(MoreAppSuggest suggest, MoreAppSuggestListener listener) {
            this.suggest = suggest;
            this.listener = listener;
            Bundle args = new Bundle();
            args.putString("SUGGEST", new Gson().toJson(suggest));
            setArguments(args);
            return this;
        }

        /**
         * Keeps a reference to the dialog's pager; the second argument is not stored.
         */
        public MoreFragment attachPager(ViewPager viewPager, boolean endlessScroll) {
            this.pager = viewPager;
            return this;
        }

        /**
         * Parses the JSON only when bind's field is empty, which is the case for a fragment
         * recreated by the pager.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (suggest == null && getArguments() != null) {
                String json = getArguments().getString("SUGGEST");
                if (!TextUtils.isEmpty(json)) {
                    suggest = new Gson().fromJson(json, MoreAppSuggest.class);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.item_more_app_suggestion, container, false);
            iconView = rootView.findViewById(R.id.image_icon_app);
            titleView = rootView.findViewById(R.id.text_app_title_name);
            storeNameView = rootView.findViewById(R.id.text_store_name);
            descriptionView = rootView.findViewById(R.id.text_app_description);
            adsImageView = rootView.findViewById(R.id.image_app_ads);
            installButton = rootView.findViewById(R.id.button_install_app);
            return rootView;
        }

        /**
         * Without a suggestion the views stay blank and no click listeners are set, so onClick
         * never runs with a null suggestion.
         */
        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if(suggest != null) {
                DeviceUtils.loadImage(getContext(), iconView, suggest.getUrlIcon());
                DeviceUtils.loadImage(getContext(), adsImageView, suggest.getUrlImage());

                titleView.setText(suggest.getName());
                storeNameView.setText(suggest.getStoreName());
                descriptionView.setText(suggest.getAppDescription());

                adsImageView.setOnClickListener(this);
                installButton.setOnClickListener(this);
            }
        }

        /**
         * Both the ad image and the install button land here. The listener is told first, then the
         * target opens; for example, an empty urlTarget opens the store page for getPackageName().
         */
        @Override
        public void onClick(View view) {
            if(listener != null) {
                listener.onAppSelected(suggest.getName(), suggest.getPackageName());
            }
            String garUrl = suggest.getUrlTarget();
            // without a target url the app is opened by its package name
            if(TextUtils.isEmpty(garUrl)) {
                DeviceUtils.openPlayStore(getContext(), suggest.getPackageName());
            }else{
                DeviceUtils.openUrl(getContext(), garUrl);
            }
        }
    }

    /**
     * onExitClicked and onCancelClicked come from the dialog's buttons; onAppSelected comes from a
     * page click, with the app's name and package.
     */
    public interface MoreAppSuggestListener{
        void onExitClicked();
        void onCancelClicked();
        void onAppSelected(String appName, String pkgName);
    }
}
