package com.telrania.waterCity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the picture in EraseCropActivity, in the same coordinates as its touches. The
 * finger is at (centerx, centery); the brush and the lasso work offset px above it. Brush mode
 * shows the brush circle of the set radius there, lasso mode the lasso traced so far at that
 * height, target mode a cross hair at the finger, where the area erase takes its colour.
 */
public class BrushView extends View {

    /**
     * Only these two modes are named. setMode takes every other value as brush mode.
     */
    public static final int MODE_LASSO = 3;
    public static final int MODE_TARGET = 4;
    /**
     * Fixed at 30 px, unlike the brush radius.
     */
    private static final float TARGET_RADIUS = 30f;

    /**
     * Public fields with no setter. Nothing here calls invalidate, so whoever changes them must.
     */
    public float centerx;
    public float centery;
    public float radius;
    public float offset;
    public Path lassoLineDrawingPath = new Path();
    private int mMode;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context) {
        super(context);
        init();
    }

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3f);
    }

    /**
     * 3 lasso, 4 target, anything else the brush circle.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void resetLassoLineDrawingPath(float x, float y) {
        lassoLineDrawingPath.reset();
        // Each point is stored offset px above the touch when it is added, so offset must be set
        // before the lasso starts. Changing it mid-lasso kinks the path.
        lassoLineDrawingPath.moveTo(x, y - offset);
    }

    public void addLineToLassoLineDrawingPath(float x, float y) {
        lassoLineDrawingPath.lineTo(x, y - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMode == MODE_TARGET) {
            // The target sits at the finger itself, with no offset.
            canvas.drawCircle(centerx, centery, TARGET_RADIUS, mPaint);
            canvas.drawLine(centerx - TARGET_RADIUS, centery, centerx + TARGET_RADIUS, centery, mPaint);
            canvas.drawLine(centerx, centery - TARGET_RADIUS, centerx, centery + TARGET_RADIUS, mPaint);
            return;
        }
        if (mMode == MODE_LASSO) {
            canvas.drawPath(lassoLineDrawingPath, mPaint);
        } else {
            canvas.drawCircle(centerx, centery - offset, radius, mPaint);
        }
        // The line from the finger shows where the work is done.
        canvas.drawLine(centerx, centery, centerx, centery - offset, mPaint);
    }
}
