// Stand-in for the Facebook Audience Network ad SDK: ads are a service that is not rebuilt here.
package com.facebook.ads;

/** Why an ad failed, as handed to InterstitialAdListener.onError. */
public class AdError {
}
