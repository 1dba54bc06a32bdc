// Stand-in for Google Mobile Ads' AdRequest (pre-v20 API; not served here): an empty request.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code every stand-in load fails with: the server had no ad to give. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
