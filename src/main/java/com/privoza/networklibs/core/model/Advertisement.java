package com.privoza.networklibs.core.model;

/**
 * The ad-network setup sent by the server: which networks are on and which goes first, the
 * Facebook placement ids, the countries (comma list, e.g. "US,GB") where Facebook is targeted,
 * and the device's country (ISO code) once looked up.
 */
public class Advertisement {
    private boolean facebook;
    private boolean adMob;
    private boolean typeAdFirst;
    private String fbAdsBanner;
    private String fbAdsFull;
    private String fbAdsNative;
    private String fbAdsRewarded;
    private String listCountryFacebookTarget;
    private String local;

    public boolean isFacebook() {
        return facebook;
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    public boolean isAdMob() {
        return adMob;
    }

    public void setAdMob(boolean adMob) {
        this.adMob = adMob;
    }

    public boolean isTypeAdFirst() {
        return typeAdFirst;
    }

    public void setTypeAdFirst(boolean typeAdFirst) {
        this.typeAdFirst = typeAdFirst;
    }

    public String getFbAdsBanner() {
        return fbAdsBanner;
    }

    public String getFbAdsFull() {
        return fbAdsFull;
    }

    public String getFbAdsNative() {
        return fbAdsNative;
    }

    public String getFbAdsRewarded() {
        return fbAdsRewarded;
    }

    public String getListCountryFacebookTarget() {
        return listCountryFacebookTarget;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }
}
