package com.telrania.waterCity.interfaces;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Receives the filter built for the effect the user tapped in RvEffectsAdapter.
 */
public interface EffectClickListener {
    void onEffectClicked(GPUImageFilter filter);
}
