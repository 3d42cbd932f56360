// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView), which is not served: a
// View that shows nothing, since no ad ever loads, and never calls its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Extends View, where the library's AdView is a ViewGroup.
 */
public final class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    /** No ad, so it takes no room. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
    }
}
