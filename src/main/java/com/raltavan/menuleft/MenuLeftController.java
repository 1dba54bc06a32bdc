/*
 * Loads a list of other apps, caches it as JSON in preferences, shows the ones not installed in
 * three grids, and may raise an update dialog. loadMoreApps picks the path. No cache means a
 * network request, and a cache with a connection means a remote config check first. A cache while
 * offline means rendering the cache, and neither cache nor connection shows nothing.
 * checkRemoteConfig races the config fetch against a runnable on mainHandler through two flags.
 * Every path with data ends in checkAppVersion, then showMoreApps, and a network result is written
 * back to the cache with the remote version numbers. setConfigKeys supplies the keys
 * checkRemoteConfig reads.
 */
package com.raltavan.menuleft;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.PreferenceUtils;

import com.privoza.analytics.AudioFileManager;
import com.privoza.analytics.RemoteConfigKeys;
import com.privoza.analytics.UiHandler;
import com.privoza.networklibs.core.model.AppInfo;
import com.privoza.networklibs.core.model.ListMoreApp;
import com.privoza.networklibs.core.model.MoreApp;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.privoza.networklibs.core.network.RestClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.raltavan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MenuLeftController {
	/**
	 * Preference key holding the last app list as JSON; an empty value means there is no cache.
	 */
	private final String prefsKey = "SHARE_PREFS_MORE_APP";

	/**
	 * Version code compared with the server's when the installed package's own version code cannot
	 * be read.
	 */
	private int defaultVersionCode = 1;
	/**
	 * Apps at list positions 0 to 5 go to the recommended grid; see showMoreApps.
	 */
	private final int recommendedMaxCount = 6;
	private final int gridColumns = 4;

	private Activity activity;
	private MenuLeftListener listener;
	private LinearLayout rootLayout;
	private GridView recommendedGrid, amazingGrid, youLikeGrid;
	private LinearLayout recommendedLayout, amazingLayout, youLikeLayout;
	private MenuLeftThirdAdapter recommendedAdapter;
	private int recommendedLayoutRes, amazingLayoutRes, youLikeLayoutRes;

	/**
	 * Shared by the fetch callback and the timeout runnable in checkRemoteConfig: isTimedOut makes
	 * a late fetch result be ignored, and isConfigFetched tells the runnable the fetch already
	 * finished.
	 */
	private boolean isTimedOut = false;
	private boolean isConfigFetched = false;
	private String moreAppKey, updateKey;
	/**
	 * Versions last read from remote config. They start at 1 and are what requestMoreApps saves,
	 * even on the path that skips the config check.
	 */
	private int remoteMoreAppVersion = 1;
	private int remoteUpdateVersion = 1;
	private HashMap<String, Object> remoteParams;
	private UiHandler mainHandler;

	private AudioFileManager remoteConfigHelper;

	public MenuLeftController(Activity activity, LinearLayout rootLayout, int recommendedLayoutRes, int amazingLayoutRes, int youLikeLayoutRes) {
		this.activity = activity;
		this.rootLayout = rootLayout;
		this.recommendedLayoutRes = recommendedLayoutRes;
		this.amazingLayoutRes = amazingLayoutRes;
		this.youLikeLayoutRes = youLikeLayoutRes;
		this.mainHandler = UiHandler.create();
		this.remoteConfigHelper = AudioFileManager.getInstance(activity);
		// Grids and section layouts are found by tag once here, so the root layout must already
		// contain them when the controller is built.
		bindViews();
	}

	private void bindViews() {
		recommendedGrid = (GridView) rootLayout.findViewWithTag(activity.getString(R.string.tag_layout_grid_recommended));
		amazingGrid = (GridView) rootLayout.findViewWithTag(activity.getString(R.string.tag_layout_grid_amazing));
		youLikeGrid = (GridView) rootLayout.findViewWithTag(activity.getString(R.string.tag_layout_grid_you_like));
		recommendedLayout = (LinearLayout) rootLayout.findViewWithTag(activity.getString(R.string.tag_layout_recommended));
		amazingLayout = (LinearLayout) rootLayout.findViewWithTag(activity.getString(R.string.tag_layout_amazing));
		youLikeLayout = (LinearLayout) rootLayout.findViewWithTag(activity.getString(R.string.tag_layout_you_like));
	}

	public void setDefaultVersionCode(int defaultVersionCode) {
		this.defaultVersionCode = defaultVersionCode;
	}

	/**
	 * The two keys are remote config parameter names for the version numbers; params is passed
	 * along to remoteConfigHelper.fetchRemoteConfig.
	 */
	public void setConfigKeys(String moreAppKey, String updateKey, HashMap<String, Object> params) {
		this.moreAppKey = moreAppKey;
		this.updateKey = updateKey;
		this.remoteParams = params;
	}

	/**
	 * Entry point. Example: an empty cache while offline takes neither inner branch, so the grids
	 * are left as they are.
	 */
	public void loadMoreApps() {
		String jsonResponse = getMoreAppCache();

		if (TextUtils.isEmpty(jsonResponse)) {
			if (DeviceUtils.isNetworkAvailable(activity)) {
				requestMoreApps();
			}
		} else {
			if (DeviceUtils.isNetworkAvailable(activity)) {
				checkRemoteConfig();
			} else {
				loadMoreAppCache(jsonResponse);
			}
		}
	}

	private void checkRemoteConfig() {
		isTimedOut = false;
		isConfigFetched = false;
		// Versions saved by the last successful network load, each read as 1 when none has been
		// stored.
		final int oldMoreAppVersion = getSavedMoreAppVersion();
		final int oldUpdateVersion = getSavedUpdateVersion();
		Logger.log("MenuLeftActivity", "LAST MORE_APP: " + oldMoreAppVersion);
		Logger.log("MenuLeftActivity", "LAST UPDATE: " + oldUpdateVersion);

		final FirebaseRemoteConfig remoteConfig = remoteConfigHelper.fetchRemoteConfig(false, remoteParams);
		remoteConfig.fetch(RemoteConfigKeys.cacheExpiration).addOnCompleteListener(activity, new OnCompleteListener<Void>() {

			// Registered with the activity, so the task drops this listener once that activity
			// stops.
			@Override
			public void onComplete(@NonNull Task<Void> task) throws NumberFormatException {
				// ignore the result if the timeout already fired
				if (isTimedOut)
					return;

				// Marking the fetch done first stops the timeout runnable from also loading the
				// fallback.
				isConfigFetched = true;
				// Activates the fetched values so the getLong reads below see them rather than
				// earlier ones.
				remoteConfig.activateFetched();

				if (task.isSuccessful()) {
					remoteMoreAppVersion = (int) remoteConfig.getLong(moreAppKey);
					remoteUpdateVersion = (int) remoteConfig.getLong(updateKey);

					Logger.log("MenuLeftActivity", "FB CHANGED: [" + remoteMoreAppVersion
							+ "][" + remoteUpdateVersion + "]");

					// A change in either number triggers a fresh request. Example: saved 3 and 1
					// with remote 4 and 1 requests anew, while remote 3 and 1 renders the cache.
					if (remoteMoreAppVersion != oldMoreAppVersion
							|| remoteUpdateVersion != oldUpdateVersion) {
						// call request more_apps only
						Logger.log("MenuLeftActivity", ">> REQUEST NEW...");
						requestMoreApps();
					} else {
						loadFallbackCache();
					}

				} else {
					Logger.log("MenuLeftActivity", "Task UNSUCCESSFUL: ");
					loadFallbackCache();
				}
			}
		});

		// Whichever of this runnable and the fetch callback runs first decides. If the fetch has
		// not completed, the cache is rendered and the later callback returns early; otherwise the
		// runnable only clears the flag.
		mainHandler.start(new Runnable() {

			@Override
			public void run() {
				if (!isConfigFetched) {
					isTimedOut = true;
					Logger.log("MenuLeftActivity", "TIMES OUT");
					loadFallbackCache();
				} else {
					isTimedOut = false;
				}
			}
		});
	}

	/**
	 * Shared by the timeout, an unchanged version and a failed fetch.
	 */
	private void loadFallbackCache() {
		String jsonResponse = getMoreAppCache();
		if (TextUtils.isEmpty(jsonResponse)) {
			// cache not exists -> request right away
			requestMoreApps();
		} else {
			loadMoreAppCache(jsonResponse);
			Logger.log("MenuLeftActivity", "loadDataFromCache");
		}
	}

	/**
	 * Parses the cached JSON into a ListMoreApp and runs the same steps as a network result,
	 * except that nothing is saved; an empty string does nothing.
	 */
	private void loadMoreAppCache(String jsonResponse) {
		Logger.log("MenuLeftActivity", "loadMoreAppCache");
		if (!TextUtils.isEmpty(jsonResponse)) {
			Gson gson = new Gson();
			ListMoreApp listMoreApp = gson.fromJson(jsonResponse, ListMoreApp.class);
			checkAppVersion(activity, listMoreApp.getAppInfo());
			showMoreApps(listMoreApp.getListMoreApp());
		}
	}

	private void saveMoreAppVersion(int savedVersion) {
		PreferenceUtils.putInt("RELOAD_MORE_APP", savedVersion);
	}

	private int getSavedMoreAppVersion() {
		return PreferenceUtils.getInt("RELOAD_MORE_APP", 1);
	}

	private void saveUpdateVersion(int savedVersion) {
		PreferenceUtils.putInt("RELOAD_CHECK_UPDATE", savedVersion);
	}

	private int getSavedUpdateVersion() {
		return PreferenceUtils.getInt("RELOAD_CHECK_UPDATE", 1);
	}

	private void saveMoreAppCache(String jsonResponse) {
		PreferenceUtils.putString(prefsKey, jsonResponse);
	}

	private String getMoreAppCache() {
		return PreferenceUtils.getString(prefsKey, "");
	}

	/**
	 * Request list more apps.
	 */
	private void requestMoreApps() {
		// The request carries this app's package name and the device language code, such as en.
		String packageName = activity.getPackageName();
		String language = Locale.getDefault().getLanguage();
		RestClient.getInstance().getService().getListMoreAppWithDesc(packageName, language)
				.enqueue(new NetworkCallback() {

					@Override
					public void onSuccess(Object result) {
						handleResponse((NetResponse<ListMoreApp>) result);
					}

					public void handleResponse(NetResponse<ListMoreApp> response) {
						ListMoreApp listMoreApp = response.getData();

						// cache data
						Gson gson = new Gson();
						// Re-serialising the parsed data keeps the cache in the same JSON shape
						// that loadMoreAppCache reads back.
						String jsonCacheResponse = gson.toJson(listMoreApp);
						saveMoreAppCache(jsonCacheResponse);
						// Saving the remote versions marks this data as current, so the next
						// config check renders the cache unless a version changes.
						saveMoreAppVersion(remoteMoreAppVersion);
						saveUpdateVersion(remoteUpdateVersion);

						checkAppVersion(activity, listMoreApp.getAppInfo());
						showMoreApps(listMoreApp.getListMoreApp());
					}

					@Override
					public void onFailed(NetworkError error) {
						Logger.log("MenuLeftActivity", "requestMenuListApp error = " + error);
						// On failure the previous cache is rendered if any; an empty cache leaves
						// the grids untouched.
						String jsonResponse = getMoreAppCache();
						loadMoreAppCache(jsonResponse);
					}
				});
	}

	/**
	 * Check app version.
	 *
	 * @param info app info from the server
	 */
	private void checkAppVersion(Activity activity, AppInfo info) {
		// A finishing activity or missing info skips both the account callback and the update
		// check.
		if (activity == null || activity.isFinishing()) {
			return;
		}

		if (info == null) {
			return;
		}

		if (listener != null) {
			listener.onAccountChanged(info.getAcc());
		}

		int newVersionCode = info.getVersionCode();
		Logger.log("MenuLeftActivity", "NEW VERSION: " + newVersionCode);
		int currentVersionCode = defaultVersionCode;
		try {
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			currentVersionCode = pInfo.versionCode;
			Logger.log("MenuLeftActivity", "currentVersionCode : " + currentVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: server 12 against installed 10 shows the dialog, which is forced when the
		// force-update text is yes in any letter case; 10 against 10 shows nothing.
		if (newVersionCode > currentVersionCode) {
			showUpdateDialog(activity, info, info.getForceUpdate().equalsIgnoreCase("yes"));
		}
	}

	/**
	 * Show recommended apps to layout.
	 *
	 * @param list array list of recommended apps.
	 */
	private void showMoreApps(List<MoreApp> list) {
		if (list == null)
			return;

		// Installed apps are dropped first, so the split below counts only apps not on the device.
		list = this.filterNotInstalled(list);

		// divide into 3 level
		List<MoreApp> listRecommendedApp = new ArrayList<>();
		List<MoreApp> listAmazing = new ArrayList<>();
		List<MoreApp> listYouLike = new ArrayList<>();
		int listSize = list.size();
		// Positions 0-5 go to recommended, 6-9 to amazing, and 10 and up to you-like. Example: 13
		// remaining apps split 6, 4 and 3, while 4 apps split 4, 0 and 0 and hide the last two
		// sections.
		for (int i=0; i<listSize; i++) {
			if (i<recommendedMaxCount) {
				listRecommendedApp.add(list.get(i));
			} else if (i>=recommendedMaxCount && i<10) {
				listAmazing.add(list.get(i));
			} else {
				listYouLike.add(list.get(i));
			}
		}

		// populate recommendedGrid
		if (listRecommendedApp.size() > 0) {
			// Each grid gets its own adapter type and a fresh click listener; an empty tier hides
			// its whole section layout instead.
			recommendedAdapter = new MenuLeftThirdAdapter(activity, listRecommendedApp, recommendedLayoutRes);
			recommendedGrid.setOnItemClickListener(new MenuLeftItemClickListener());
			recommendedGrid.setAdapter(recommendedAdapter);
		} else {
			recommendedLayout.setVisibility(View.GONE);
		}

		// populate amazingGrid
		if (listAmazing.size() > 0) {
			MenuLeftQuarterAdapter adapter = new MenuLeftQuarterAdapter(activity, listAmazing, amazingLayoutRes);
			amazingGrid.setOnItemClickListener(new MenuLeftItemClickListener());
			amazingGrid.setAdapter(adapter);
		} else {
			amazingLayout.setVisibility(View.GONE);
		}

		// populate youLikeGrid
		if (listYouLike.size() > 0) {
			MenuLeftFullAdapter adapter = new MenuLeftFullAdapter(activity, listYouLike, youLikeLayoutRes);
			youLikeGrid.setOnItemClickListener(new MenuLeftItemClickListener());
			youLikeGrid.setAdapter(adapter);
		} else {
			youLikeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * An app with a null or empty package name, or a null context, counts as not installed.
	 * Otherwise the package manager lookup decides, with NameNotFoundException meaning not
	 * installed.
	 */
	private boolean isPackageInstalled(String packagename, Context context, PackageManager pm) {
		if (packagename == null || packagename.length() == 0) {
			return false;
		}
		if (context == null) {
			return false;
		}
		try {
			pm.getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private List<MoreApp> filterNotInstalled(List<MoreApp> list) {
		List<MoreApp> modifyList = new ArrayList<>();
		PackageManager pm = activity.getPackageManager();
		for (int i = 0; i < list.size(); i++) {
			MoreApp item = list.get(i);
			if (!isPackageInstalled(item.getPackageName(), activity, pm)) {
				modifyList.add(item);
			}
		}
		return modifyList;
	}

	private boolean isVietnameseLocale() {
		return Locale.getDefault().getLanguage().equalsIgnoreCase("vi");
	}

	/**
	 * Show update dialog if app need an update.
	 *
	 * @param info        app info to get force update and content info
	 * @param forceUpdate check update
	 */
	private void showUpdateDialog(final Activity activity, final AppInfo info, boolean forceUpdate) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// A forced update cannot be dismissed by back or by an outside touch, and its Later button
		// is hidden below.
		builder.setCancelable(forceUpdate ? false : true);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		LayoutInflater inflater = LayoutInflater.from(activity);
		@SuppressLint("InflateParams")
		final View popupView = inflater.inflate(R.layout.layout_check_update, null);
		builder.setView(popupView);
		final AlertDialog dialog = builder.create();

		ViewGroup.LayoutParams scrollParams = ((ScrollView) popupView
				.findViewById(R.id.scroll_dialog_update)).getLayoutParams();
		// The scroll area is a quarter of screen height, 500 px on a 2000 px screen.
		scrollParams.height = (int) (dm.heightPixels * 0.25);

		// bind data
		TextView updateInfoView = popupView.findViewById(R.id.text_update_info);
		String updateInfo;
		if (isVietnameseLocale()) {
			updateInfo = info.getUpdateVi();
		} else {
			updateInfo = info.getUpdateEn();
		}

		// The flags overload of Html.fromHtml exists from API 24 on, so older devices use the
		// single-argument form.
		if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.N) {
			updateInfoView.setText(Html.fromHtml(updateInfo, Html.FROM_HTML_MODE_COMPACT));
		} else {
			updateInfoView.setText(Html.fromHtml(updateInfo));
		}

		// button Later
		TextView laterButton = popupView.findViewById(R.id.text_button_later);
		laterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		if (forceUpdate) {
			laterButton.setVisibility(View.GONE);
		} else {
			laterButton.setVisibility(View.VISIBLE);
		}

		// button Update now
		TextView updateNowButton = popupView.findViewById(R.id.text_button_update);
		updateNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// A non-empty switch URL is opened in place of this app's store page.
				String urlSwitch = info.getUrlSwitch();
				if (DeviceUtils.isEmpty(urlSwitch)) {
					DeviceUtils.openPlayStore(activity, activity.getPackageName());
				} else {
					DeviceUtils.openUrl(activity, urlSwitch);
				}
			}
		});

		if (!activity.isFinishing()) {
			// The title feature has to be requested before show, when the content is installed.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();

			// Window attributes are set after show. The width is 90% of the screen, 972 px on a
			// 1080 px screen, with a 0.4 dim, flags replaced by dim-behind alone, and a
			// transparent background so only the inflated layout is drawn.
			WindowManager.LayoutParams layoutParam = dialog.getWindow().getAttributes();
			layoutParam.width = (int) (dm.widthPixels * 0.9);
			layoutParam.dimAmount = 0.4f;
			layoutParam.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			dialog.getWindow().setAttributes(layoutParam);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
	}

	public void setListener(MenuLeftListener listener) {
		this.listener = listener;
	}

	/**
	 * Handles taps on all three grids; the onClick half of the interface does nothing.
	 */
	private class MenuLeftItemClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped MoreApp comes from whichever adapter backs the grid. The listener hears
			// it first, then its target URL opens, or its own store page when the URL is empty.
			MoreApp app = (MoreApp) parent.getAdapter().getItem(position);
			if (app != null) {
				if (listener != null) {
					listener.onMoreAppSelected(app);
				}

				String urlTarget = app.getUrlTarget();
				if (DeviceUtils.isEmpty(urlTarget)) {
					DeviceUtils.openPlayStore(activity, app.getPackageName());
				} else {
					DeviceUtils.openUrl(activity, urlTarget);
				}
			}
		}

		@Override
		public void onClick(View v) {
		}
	}
}
