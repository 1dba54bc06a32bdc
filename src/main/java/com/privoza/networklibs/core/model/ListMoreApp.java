package com.privoza.networklibs.core.model;

import java.util.List;

/**
 * The maker's other apps, with the info of this app's latest version.
 */
public class ListMoreApp {
    private List<MoreApp> listMoreApp;
    private AppInfo appInfo;

    public List<MoreApp> getListMoreApp() {
        return listMoreApp;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }
}
