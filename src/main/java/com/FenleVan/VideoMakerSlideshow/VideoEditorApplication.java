/*
 * Sets up process-wide services when the Android app process starts. attachBaseContext runs before
 * onCreate and installs MultiDex, then stops the finalizer watchdog through reflection. onCreate
 * starts the ad helper first and returns early in its ad process. Only the main process goes on to
 * turn logging off and set up the context and preference singletons, network config, analytics and
 * the default Realm.
 */
package com.FenleVan.VideoMakerSlideshow;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import bazooka.ads.AudienceNetworkHelper;

import lansatix.util.AppContext;
import lansatix.util.Logger;
import lansatix.util.PreferenceUtils;

import com.FenleVan.VideoMakerSlideshow.ads.AdIds;
import com.FenleVan.VideoMakerSlideshow.util.setup.LibrarySetup;
import com.privoza.analytics.GoogleAnalyticsTracker;
import com.privoza.analytics.AudioFileManager;
import com.privoza.networklibs.NetworkConfig;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VideoEditorApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkHelper.initAds(this);
        // The early return means none of the singletons below are set up in the ad process.
        if (AudienceNetworkHelper.isAdsProcess(this)) return;
        AdIds.loadIds(this);

        Logger.setDebug(false);
        com.FenleVan.VideoMakerSlideshow.util.Logger.setLoggingEnabled(false);
        AppContext.init(getApplicationContext());
        PreferenceUtils.init(getApplicationContext());
        NetworkConfig.init("https://203.0.113.10/", false);
        AudioFileManager.getInstance(getApplicationContext());
        AudioFileManager.initCrashlytics(getApplicationContext(), false);
        GoogleAnalyticsTracker.getInstance().getTracker(getApplicationContext(), "YOUR_TRACKING_ID");
        // A VmPolicy built with no detections replaces whatever policy was set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        initLibraries();


        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("default2.realm")
                .schemaVersion(0L)
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration(config);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run here, before onCreate touches classes from secondary dex files.
        MultiDex.install(this);
        disableFinalizerWatchdog();
    }

    // Stops the finalizer watchdog so slow finalizers don't crash the app with a TimeoutException
    private void disableFinalizerWatchdog() {
        try {
            final Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");

            // stop is declared on the superclass, so it is looked up there and invoked on the
            // static INSTANCE object.
            final Method method = clazz.getSuperclass().getDeclaredMethod("stop");
            method.setAccessible(true);

            final Field field = clazz.getDeclaredField("INSTANCE");
            field.setAccessible(true);
            method.invoke(field.get(null));

        } catch (Throwable e) {
            // Any failure is only printed, so startup continues.
            e.printStackTrace();
        }
    }

    private void initLibraries() {
        LibrarySetup.init(this);
    }
}
