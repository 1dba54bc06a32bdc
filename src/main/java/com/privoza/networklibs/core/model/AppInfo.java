package com.privoza.networklibs.core.model;

/**
 * This app's latest version on the server: versionCode, whether the update is forced ("yes"),
 * the update notes (HTML, Vietnamese and English), the store link, and the publisher account.
 */
public class AppInfo {
    private String acc;
    private int versionCode;
    private String forceUpdate;
    private String updateVi;
    private String updateEn;
    private String urlSwitch;

    public String getAcc() {
        return acc;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }

    public String getUpdateVi() {
        return updateVi;
    }

    public String getUpdateEn() {
        return updateEn;
    }

    public String getUrlSwitch() {
        return urlSwitch;
    }
}
