package com.privoza.libpackfonts;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privoza.networklibs.core.ApiService;
import com.privoza.networklibs.core.network.RestClient;

/**
 * Base of the font-pack screens: gives them the content-server endpoints and the key sent with
 * their requests.
 */
public abstract class BaseActivityLibFontPacks extends AppCompatActivity {

    /**
     * Manifest meta-data (application level) that holds the host app's key for the font-pack
     * server.
     */
    public static final String META_API_KEY = "com.privoza.libpackfonts.API_KEY";

    public ApiService getApiService() {
        return RestClient.getInstance().getService();
    }

    /**
     * The key declared by the host app under META_API_KEY, or "" when it declares none.
     */
    public String getApiKey() {
        try {
            ApplicationInfo info = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(META_API_KEY) != null) {
                return String.valueOf(metaData.get(META_API_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
