package com.telrania.waterCity.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * Builds the tone-curve filters of the effects list. Each type reads its Photoshop curve file
 * from the assets, at acv/ + the type name in lower case + .acv.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        ACV_AIMEI, ACV_DANHUANG, ACV_DANLAN, ACV_FUGU, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN,
        ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN,
        ACV_CURVES01, ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, AV_BERRY, ACV_GREEN,
        ACV_MIXED, ACV_YELLOW, ACV_ZEEBRA
    }

    public static GPUImageToneCurveFilter createFilterForType(Context context, FilterType type) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        try {
            // ACV_AIMEI opens acv/acv_aimei.acv, and AV_BERRY opens acv/av_berry.acv, so renaming
            // a constant renames the file it needs. Locale.ROOT keeps the lower-casing the same on
            // every device locale.
            filter.setFromCurveFileInputStream(context.getAssets().open("acv/" + type.name().toLowerCase(Locale.ROOT) + ".acv"));
        } catch (IOException e) {
            // A missing curve file is a packaging fault.
            throw new RuntimeException(e);
        }
        return filter;
    }
}
