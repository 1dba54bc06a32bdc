/*
 * Shows suggested apps in a swipeable pager with a page indicator. If there is nothing to show, it
 * hides the pager and turns the title into an exit confirmation. onViewCreated either fetches the
 * list from the API or reads a JSON copy cached in preferences. The list then passes through
 * filterInstalled into showPagerOrExit, which calls setupPager or showExitPrompt. The filtered
 * list sits in the apps field, which is shared by the dialog, the page-change listener and
 * SuggestPagerAdapter. Cancel and exit taps go only to the SuggestListener.
 */
package com.raltavan.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.PreferenceUtils;

import com.privoza.networklibs.core.ApiService;
import com.privoza.networklibs.core.model.MoreAppSuggest;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.privoza.networklibs.core.network.RestClient;
import com.google.gson.Gson;
import com.raltavan.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Dialog that lists suggested apps in a pager, or falls back to an exit confirmation when there is
 * nothing to show. The host gets the button taps through the SuggestListener it sets.
 */
public final class MoreGameSuggestDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "MoreGameSuggestDialog";

    private View dialogView;

    private LinearLayout gameLayout;
    private ImageView iconImage;
    private TextView appTitleText;
    private TextView storeNameText;
    private TextView cancelText;
    private TextView exitText;
    private TextView titleText;

    private SuggestPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    /**
     * App whose name, store and icon fill the header; set by setupPager for the first page and by
     * onPageSelected afterwards.
     */
    private MoreAppSuggest currentApp;
    /**
     * JSON read from the "SUGGEST_APP" preference by loadCachedApps; onStart reads it to pick the
     * tall window height.
     */
    private String suggestJson;
    /**
     * Suggestions left after filterInstalled; null when the source list was null, otherwise
     * possibly empty.
     */
    private List<MoreAppSuggest> apps;
    private int currentIndex = 0;
    private boolean showPager = false;
    /**
     * Display size in pixels, captured in onAttach, which runs before onStart uses it.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private SuggestListener listener;

    public void setListener(SuggestListener listener) {
        this.listener = listener;
    }

    /**
     * Setup style dialog
     */
    protected void setupStyle() {
        // Turns off the title and gives the window a transparent background, so only the inflated
        // layout's own background shows.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // ARGB zero, i.e. a fully transparent color.
        final ColorDrawable cd = new ColorDrawable(0x00000000);
        getDialog().getWindow().setBackgroundDrawable(cd);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final DisplayMetrics displayMetrics = DeviceUtils.getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh LayoutParams replaces all window attributes in applyWindowParams, so every value
        // the window needs is set here. Example on a 1080x1920 screen: width becomes 756px.
        final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.width = (int) (screenWidth * 0.7); // 70% width
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.dimAmount = 0.6f;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        final boolean isConnected = DeviceUtils.isNetworkAvailable(getContext());

        // A network or a cached JSON means the pager may get content, so the window is made 95%
        // tall (1920 gives 1824px). Otherwise only the exit prompt can appear, and WRAP_CONTENT
        // keeps the window small. onViewCreated has already run by now, so a cache read there is
        // visible here.
        if (isConnected || !TextUtils.isEmpty(suggestJson)) {
            // Change dialog height
            wlp.height = (int) (screenHeight * 0.95f);
            applyWindowParams(wlp);
            return;
        }
        applyWindowParams(wlp);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.dialog_more_game_suggestion, container, false);
        viewPager = dialogView.findViewById(R.id.viewpager_more_app);
        pageIndicator =  dialogView.findViewById(R.id.circle_indicator);
        cancelText = dialogView.findViewById(R.id.text_view_cancel);
        exitText = dialogView.findViewById(R.id.text_view_exit);
        titleText = dialogView.findViewById(R.id.text_dialog_suggest_title);
        gameLayout = dialogView.findViewById(R.id.layoutInForGame);
        iconImage = dialogView.findViewById(R.id.image_icon_app);
        appTitleText = dialogView.findViewById(R.id.text_app_title_name);
        storeNameText = dialogView.findViewById(R.id.text_store_name);
        // Keeps the header in step with the swiped page. Pages exist only after setupPager, which
        // runs only for a non-empty apps list, so position indexes into that list.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                currentApp = apps.get(position);
                appTitleText.setText(currentApp.getName());
                storeNameText.setText(currentApp.getStoreName());
                DeviceUtils.loadImage(getContext(), iconImage, currentApp.getUrlIcon());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Both buttons are handled by this dialog's onClick.
        cancelText.setOnClickListener(this);
        exitText.setOnClickListener(this);
        return dialogView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The style and button labels are set before any data loads, because showExitPrompt or
        // setupPager may run right away from the cache path.
        setupStyle();
        updateButtonLabels();
        // When this config flag is true and the device is online, fresh data is fetched. In every
        // other case the cache is tried first.
        final boolean isNetworkClose = lansatix.util.AppConfig.getInstance().isRemoteEnabled();
        if (isNetworkClose) {
            final Context context = getContext();
            if (DeviceUtils.isNetworkAvailable(context)) {
                fetchSuggestions();
            } else {
                loadCachedApps();
            }
        } else {
            loadCachedApps();
        }
    }

    private void loadCachedApps() {
        // Same key that saveCache writes. An empty cache falls back to a fetch when online, and to
        // the exit prompt when offline.
        suggestJson = PreferenceUtils.getString("SUGGEST_APP", "");
        if (TextUtils.isEmpty(suggestJson)) {
            final Context context = getContext();
            if (DeviceUtils.isNetworkAvailable(context)) {
                fetchSuggestions();
            } else {
                showExitPrompt();
            }
        } else {
            final Gson gson = new Gson();
            // The cached JSON has the shape saveCache wrote from the response data, so it parses
            // back into the same model.
            MoreAppSuggest cachedApps = gson.fromJson(suggestJson, MoreAppSuggest.class);
            this.apps = this.filterInstalled(cachedApps.getListMoreApp());
            showPagerOrExit();
        }
    }

    private void applyWindowParams(WindowManager.LayoutParams wlp) {
        getDialog().getWindow().setAttributes(wlp);
    }

    private void updateButtonLabels() {
        // On ICE_CREAM_SANDWICH and later the views uppercase their text. On older versions the
        // string resources are uppercased by hand with the default locale.
        if (DeviceUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            exitText.setAllCaps(true);
            cancelText.setAllCaps(true);
        } else {
            final String cancelTextOld = getResources().getString(R.string.text_button_cancel_dialog);
            final String exitTextOld = getResources().getString(R.string.text_title_exit);
            cancelText.setText(cancelTextOld.toUpperCase());
            exitText.setText( exitTextOld.toUpperCase());
        }
    }

    @Override
    public void onClick(View view) {
        // Each button only notifies the listener, when one is set; the dialog never dismisses
        // itself here, so the host decides what follows.
        final int viewId = view.getId();
        if (viewId == R.id.text_view_cancel) {
           if (listener != null) {
               listener.onCancelClick();
           }
           return;
        }

        if (viewId == R.id.text_view_exit) {
           if (listener != null) {
               listener.onExitClick();
           }
           return;
        }
    }

    public String getLanguageCode() {
        // Language code of the default locale (for example "en"), sent as the request parameter in
        // fetchSuggestions.
        return Locale.getDefault().getLanguage();
    }

    public ApiService getApiService() {
        return RestClient.getInstance().getService();
    }

    private void showExitPrompt() {
        // The pager, indicator and app header are hidden whether or not the fragment is attached.
        viewPager.setVisibility(View.GONE);
        pageIndicator.setVisibility(View.GONE);
        gameLayout.setVisibility(View.GONE);
        // getResources needs an attached fragment, and this can be reached from a network callback
        // after detach.
        if (isAdded()) {
            titleText.setText(R.string.message_confirm_exit_app);
            titleText.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    private void showPagerOrExit() {
        // A null list and a list emptied by filtering both mean nothing to show.
        if (apps == null || apps.size() <= 0) {
            showExitPrompt();
        } else {
            setupPager();
        }
    }

    private void fetchSuggestions() {
        ApiService service = getApiService();
        String lang = getLanguageCode();
        // The request is asynchronous, so either callback can arrive after the dialog has been
        // detached.
        service.getMoreGameSuggest(lang).enqueue(new NetworkCallback<NetResponse<MoreAppSuggest>>() {
            @Override
            public void onSuccess(NetResponse<MoreAppSuggest> moreAppSuggestNetResponse) {
                handleResponse(moreAppSuggestNetResponse);
            }

            public void handleResponse(NetResponse<MoreAppSuggest> response) {
                final MoreAppSuggest moreSuggestApps = response.getData();
                final Gson gson = new Gson();
                // The cache is written before the isAdded check, so later dialogs can use the data
                // even if this one is already gone.
                saveCache(gson.toJson(moreSuggestApps));
                // filterInstalled uses getActivity and showPagerOrExit touches resources, so
                // nothing more is done once detached.
                if (!isAdded()) {
                    return;
                }
                apps = filterInstalled(moreSuggestApps.getListMoreApp());
                showPagerOrExit();
            }

            @Override
            public void onFailed(NetworkError error) {
                // On failure only the log and the exit prompt change; the cache is left as it was.
                Logger.log(TAG, "LIST ERROR: " + error.getMessage());
                showExitPrompt();
            }
        });
    }

    private void saveCache(String json) {
        PreferenceUtils.putString("SUGGEST_APP", json);
    }

    // Drops suggestions whose package is already installed on the device
    private List<MoreAppSuggest> filterInstalled(List<MoreAppSuggest> apps) {
        // A null input returns null, not an empty list; showPagerOrExit treats both the same.
        if (apps==null) {
            return null;
        }

        List<MoreAppSuggest> filterList = new ArrayList<>();
        for (int i = 0, size = apps.size(); i < size; i++) {
            MoreAppSuggest app = apps.get(i);
            // Each package is checked against the host activity, and order is kept. Example: [a,
            // b, c] with b installed gives [a, c].
            boolean isInstall = DeviceUtils.isAppInstalled(app.getPackageName(), getActivity());
            if (!isInstall) {
                filterList.add(app);
            } else {
                Logger.log(TAG, "PKG INSTALLED: " + app.getPackageName());
            }
        }
        return filterList;
    }

    private void setupPager() {
        // The child fragment manager ties the page fragments to this dialog's lifecycle.
        pagerAdapter = new SuggestPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        pageIndicator.setViewPager(viewPager);
        // The header for the first item is filled here directly instead of relying on
        // onPageSelected.
        if (apps != null && apps.size() > 0) {
            currentApp = apps.get(0);
            appTitleText.setText(currentApp.getName());
            storeNameText.setText(currentApp.getStoreName());
            DeviceUtils.loadImage(getContext(), iconImage, currentApp.getUrlIcon());
        }
    }

    /**
     * Reads the apps field live for both the count and the items, so the field must not change
     * without notifying the adapter.
     */
    public class SuggestPagerAdapter extends FragmentStatePagerAdapter {
        public SuggestPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new page fragment is built per position. FragmentStatePagerAdapter may destroy and
            // recreate pages, which is why setSuggest also stores the item in the arguments.
            MoreAppSuggest item = apps.get(position);
            return MoreFragment.newInstance()
                    .setSuggest(item)
                    .setPager(viewPager, showPager);
        }

        @Override
        public int getCount() {
            return apps.size();
        }
    }

    /**
     * One pager page showing a suggestion's banner image; tapping the image or the install button
     * opens that suggestion.
     */
    public static class MoreFragment extends Fragment implements View.OnClickListener {
        private ViewPager viewPager;
        private View rootView;
        private MoreAppSuggest suggest;
        private ImageView adImage;
        private Button installButton;

        public static MoreFragment newInstance() {
            return new MoreFragment();
        }

        /**
         * The field serves the instance just built. The JSON argument survives when the system
         * recreates the fragment, and onCreate rebuilds the field from it.
         */
        public MoreFragment setSuggest(MoreAppSuggest suggest) {
            this.suggest = suggest;
            Bundle args = new Bundle();
            args.putString("SUGGEST", new Gson().toJson(suggest));
            setArguments(args);
            return this;
        }

        public MoreFragment setPager(ViewPager pager, boolean isShowPager) {
            this.viewPager = pager;
            return this;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Restores from the arguments only when the field is empty, as after recreation.
            if (suggest == null && getArguments() != null) {
                String json = getArguments().getString("SUGGEST");
                if (!TextUtils.isEmpty(json)) {
                    suggest = new Gson().fromJson(json, MoreAppSuggest.class);
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.item_more_game_suggestion, container, false);
            adImage = rootView.findViewById(R.id.image_app_ads);
            installButton = rootView.findViewById(R.id.button_install_app);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Click listeners are attached only when a suggestion exists, so onClick always has a
            // non-null suggest.
            if (suggest != null) {
                DeviceUtils.loadImage(getContext(), adImage, suggest.getUrlImage());
                adImage.setOnClickListener(this);
                installButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            final String urlTarget = suggest.getUrlTarget();
            // An empty target URL opens the store page for the package; otherwise the URL itself
            // is opened.
            if (TextUtils.isEmpty(urlTarget)) {
                DeviceUtils.openPlayStore(getContext(), suggest.getPackageName());
            } else {
                DeviceUtils.openUrl(getContext(), urlTarget);
            }
        }
    }

    /**
     * Host callbacks for the two dialog buttons.
     */
    public interface SuggestListener {
        void onExitClick();
        void onCancelClick();
    }
}
