package com.telrania.waterCity.Ads;

/**
 * Told when LoadNativeAds has put an ad into its container, so the caller can show it.
 */
public interface NativeListener {
    /**
     * Called after each successful load, once the ad view is in the container.
     */
    void onNativeAdLoaded();
}
