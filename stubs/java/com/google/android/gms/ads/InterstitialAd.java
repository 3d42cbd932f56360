// Stand-in for Google Mobile Ads (com.google.android.gms.ads.InterstitialAd), which is not
// served: there is no ad server, so an ad never loads, isLoaded stays false and no listener
// callback fires.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String mAdUnitId;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
