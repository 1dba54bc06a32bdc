package com.privoza.networklibs.core.model;

/**
 * Another app of the maker: name, icon image, package, store or web link and description.
 */
public class MoreApp {
    private String name;
    private String urlImage;
    private String packageName;
    private String urlTarget;
    private String description;

    public String getName() {
        return name;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrlTarget() {
        return urlTarget;
    }

    public String getDescription() {
        return description;
    }
}
