// Stand-in for the Facebook Audience Network ad SDK: ads are a service that is not rebuilt here.
package com.facebook.ads;

/** An ad, as handed to InterstitialAdListener. */
public interface Ad {
}
