package com.raltavan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lansatix.callback.ItemClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.PreferenceUtils;

import com.privoza.networklibs.core.model.ListMoreApp;
import com.privoza.networklibs.core.model.MoreApp;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.privoza.networklibs.core.network.RestClient;
import com.google.gson.Gson;
import com.raltavan.adapter.HorizontalAppAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Horizontal strip of more apps, embedded in the exit dialog's layout. It shows the list the left
 * menu caches under SHARE_PREFS_MORE_APP, or requests it once when there is no cache (without
 * writing the cache, whose versions the left menu keeps). Installed apps are left out. A tap opens
 * the app's target URL, or its store page when there is none.
 */
public class MoreAppHorizontalFragment extends Fragment implements ItemClickListener {
    private static final String TAG = "MoreAppHorizontalFragment";

    private RecyclerView recyclerView;
    private final List<MoreApp> apps = new ArrayList<>();

    private int textColor = Color.BLACK;
    private int backgroundColor = Color.TRANSPARENT;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setBackgroundColor(backgroundColor);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String json = PreferenceUtils.getString("SHARE_PREFS_MORE_APP", "");
        if (!TextUtils.isEmpty(json)) {
            showApps(new Gson().fromJson(json, ListMoreApp.class));
        } else if (DeviceUtils.isNetworkAvailable(getContext())) {
            requestApps();
        }
    }

    private void requestApps() {
        String packageName = requireContext().getPackageName();
        String language = Locale.getDefault().getLanguage();
        RestClient.getInstance().getService().getListMoreAppWithDesc(packageName, language)
                .enqueue(new NetworkCallback<NetResponse<ListMoreApp>>() {
                    @Override
                    public void onSuccess(NetResponse<ListMoreApp> response) {
                        showApps(response.getData());
                    }

                    @Override
                    public void onFailed(NetworkError error) {
                        Logger.log(TAG, "LIST ERROR: " + error.getMessage());
                    }
                });
    }

    private void showApps(ListMoreApp listMoreApp) {
        // The answer may arrive after the dialog has gone.
        if (listMoreApp == null || listMoreApp.getListMoreApp() == null || !isAdded()
                || recyclerView == null) {
            return;
        }
        apps.clear();
        for (MoreApp app : listMoreApp.getListMoreApp()) {
            if (app != null && !DeviceUtils.isAppInstalled(app.getPackageName(), getContext())) {
                apps.add(app);
            }
        }
        setAdapter();
    }

    /**
     * The adapter takes the text colour when it is built, so a colour change builds a new one.
     */
    private void setAdapter() {
        int screenWidth = DeviceUtils.getDisplayMetrics().widthPixels;
        HorizontalAppAdapter adapter = new HorizontalAppAdapter(getContext(), apps, textColor);
        // About five and a half items show at once, e.g. 1080 px gives 180 px icons.
        adapter.setIconSize(screenWidth / 6);
        adapter.setHorizontalPadding(screenWidth / 100);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    public void setTextColor(int color) {
        this.textColor = color;
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            setAdapter();
        }
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        if (recyclerView != null) {
            recyclerView.setBackgroundColor(color);
        }
    }

    @Override
    public void onItemClick(int position, View view, Object data) {
        MoreApp app = (MoreApp) data;
        if (TextUtils.isEmpty(app.getUrlTarget())) {
            DeviceUtils.openPlayStore(getContext(), app.getPackageName());
        } else {
            DeviceUtils.openUrl(getContext(), app.getUrlTarget());
        }
    }
}
