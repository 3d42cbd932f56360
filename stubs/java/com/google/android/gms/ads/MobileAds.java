// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds), which is not served:
// there is no ad server, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
