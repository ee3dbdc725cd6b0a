// Stand-in for the Google Mobile Ads SDK: ads are a service that is not rebuilt here.
package com.google.android.gms.ads;

/** A request for an ad. */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
