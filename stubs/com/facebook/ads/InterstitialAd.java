// Stand-in for the Facebook Audience Network ad SDK: ads are a service that is not rebuilt here.
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad that never loads: a() asks for one and nothing arrives. */
public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * Drops the listener, which the real SDK keeps.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }

    /** Loads the ad; here no ad is served, so the listener is never called. */
    public void a() {
    }
}
