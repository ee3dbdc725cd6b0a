// Stand-in for the Google Mobile Ads SDK: ads are a service that is not rebuilt here.
package com.google.android.gms.ads;

/** Callbacks of an interstitial ad; this stand-in never calls them. */
public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}
