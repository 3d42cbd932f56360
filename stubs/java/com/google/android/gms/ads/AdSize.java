// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize), which is not served.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
