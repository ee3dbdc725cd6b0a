// Stand-in for the Facebook Audience Network ad SDK: ads are a service that is not rebuilt here.
package com.facebook.ads;

/** Callbacks of an interstitial ad; this stand-in never calls them. */
public interface InterstitialAdListener {

    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
