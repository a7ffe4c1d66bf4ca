// Stand-in for the Google Mobile Ads SDK, which has no network here: loading makes an ad ready at
// once, and showing it uses it up and closes it as the user would.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void show() {
        // Closes at once here; the SDK closes only when the user dismisses the ad.
        loaded = false;
        if (adListener != null) adListener.onAdClosed();
    }
}
