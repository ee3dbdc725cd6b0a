// Stand-in for the Google Mobile Ads SDK: ads are a service that is not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads: a() stays false, show() shows nothing. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Ignores the id; the real SDK needs one before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Asks for an ad; here none is served, so the listener is never called. */
    public void loadAd(AdRequest request) {
    }

    /** Whether an ad is loaded and ready to show. */
    public boolean a() {
        return false;
    }

    public void show() {
    }
}
