package com.telrania.waterCity.Ads;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads an ad for the given unit into the container. The container is hidden until an ad has
 * loaded; the listener is then told, and it decides whether to show the container.
 */
public class LoadNativeAds {

    private AdView mAdView;

    public LoadNativeAds(Activity activity, final RelativeLayout container, String adUnitId,
                         final NativeListener nativeListener) {
        // The container stays hidden even after the ad loads; only the listener makes it visible.
        container.setVisibility(View.GONE);
        mAdView = new AdView(activity);
        mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        mAdView.setAdUnitId(adUnitId);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad view can have only one parent, and onAdLoaded can fire again on a later
                // load, so the container is emptied before the view is added.
                container.removeAllViews();
                container.addView(mAdView);
                nativeListener.onNativeAdLoaded();
            }
        });
        // The container remains empty and hidden unless this load succeeds.
        mAdView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Call this when the host goes away; after it, this instance should not be used again.
     */
    public void destroyAds() {
        mAdView.destroy();
    }
}
