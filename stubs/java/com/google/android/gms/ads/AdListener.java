// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener), which is not served:
// the callbacks exist to be overridden, but the stand-in ads never call them.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
