package com.privoza.networklibs.core.model;

import java.io.Serializable;

/**
 * A promoted app shown in the exit dialog: its image, link and package.
 */
public class AdsInfo implements Serializable {
    private String urlImage;
    private String urlTarget;
    private String packageName;

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlTarget() {
        return urlTarget;
    }

    public String getPackageName() {
        return packageName;
    }
}
