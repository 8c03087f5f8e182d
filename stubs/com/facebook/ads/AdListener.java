/* Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: it lets the free build run and contacts nothing. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
