// Stand-in for the Google Mobile Ads SDK, which has no network here: the one callback the app
// overrides.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
