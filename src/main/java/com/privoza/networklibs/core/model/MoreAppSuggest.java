package com.privoza.networklibs.core.model;

import java.util.List;

/**
 * A suggested app; the answer's data is one of these holding the list in listMoreApp.
 */
public class MoreAppSuggest {
    private List<MoreAppSuggest> listMoreApp;
    private String name;
    private String packageName;
    private String storeName;
    private String urlIcon;
    private String urlImage;
    private String urlTarget;
    private String appDescription;

    public List<MoreAppSuggest> getListMoreApp() {
        return listMoreApp;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlTarget() {
        return urlTarget;
    }

    public String getAppDescription() {
        return appDescription;
    }
}
