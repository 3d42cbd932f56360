package com.telrania.waterCity.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * The picture EraseCropActivity edits. getCurrentZoom() and getTranslation() give the scale and the
 * offset at which the bitmap is drawn now, so a touch at (x, y) falls on bitmap pixel
 * ((x - trans.x) / zoom, (y - trans.y) / zoom).
 */
public class EraseImageView extends TouchImageView {

    public EraseImageView(Context context) {
        super(context);
    }

    public EraseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getCurrentZoom() {
        return getDrawMatrixValues()[Matrix.MSCALE_X];
    }

    public PointF getTranslation() {
        float[] values = getDrawMatrixValues();
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /**
     * Drops the user's zoom and pan, back to the scale type's fit.
     */
    public void resetZoom() {
        mZoomMatrix.reset();
        invalidate();
    }

    /**
     * The scale type's placement inside the padding, then the user's zoom: the same steps
     * TouchImageView and ImageView draw with.
     */
    private float[] getDrawMatrixValues() {
        // A copy, so postTranslate leaves the ImageView's own matrix as it is.
        Matrix matrix = new Matrix(getImageMatrix());
        // ImageView draws its matrix inside the padding, and the zoom works in view coordinates
        // after that. With fit scale 2, padding 10 and a pure zoom of 1.5, MSCALE_X is 3 and
        // bitmap x 0 lands at (0 * 2 + 10) * 1.5 = 15.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.postConcat(mZoomMatrix);
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
