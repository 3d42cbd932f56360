package com.telrania.waterCity.TextSticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;

/**
 * Something TextStickerView draws and moves: its own content of getWidth() by getHeight(), placed
 * on the view by matrix.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    /**
     * This scratch array is shared by getMappedCenterPoint and contains, so those calls must not
     * overlap across threads.
     */
    private final float[] point = new float[2];
    private boolean flippedHorizontally;
    private boolean flippedVertically;

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract Sticker setDrawable(Drawable drawable);

    public abstract Drawable getDrawable();

    public abstract Sticker setAlpha(int alpha);

    public Matrix getMatrix() {
        return matrix;
    }

    public Sticker setMatrix(Matrix matrix) {
        // Copies the values in, so the caller can keep reusing its own matrix.
        this.matrix.set(matrix);
        return this;
    }

    /**
     * Mirrors the sticker about its own centre, horizontally or vertically.
     */
    public void flip(boolean horizontally) {
        if (horizontally) {
            // preScale acts in the sticker's own coordinates, so it mirrors in place about the
            // centre without moving it on the view.
            matrix.preScale(-1, 1, getWidth() / 2f, getHeight() / 2f);
            flippedHorizontally = !flippedHorizontally;
        } else {
            matrix.preScale(1, -1, getWidth() / 2f, getHeight() / 2f);
            flippedVertically = !flippedVertically;
        }
    }

    /**
     * The four corners on the view, as x, y pairs: left top, right top, left bottom, right bottom.
     * A flip swaps the sticker's own sides, so the corners stay where they were on the view.
     */
    public float[] getMappedBoundPoints() {
        float left = flippedHorizontally ? getWidth() : 0;
        float right = flippedHorizontally ? 0 : getWidth();
        float top = flippedVertically ? getHeight() : 0;
        float bottom = flippedVertically ? 0 : getHeight();
        float[] points = {left, top, right, top, left, bottom, right, bottom};
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenterPoint() {
        point[0] = getWidth() / 2f;
        point[1] = getHeight() / 2f;
        matrix.mapPoints(point);
        // A new PointF is returned so callers can keep it while the scratch array is reused.
        return new PointF(point[0], point[1]);
    }

    /**
     * True if the view point (x, y) lies on the sticker, rotated and scaled as it is drawn.
     */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted; such a sticker has no area and is never hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }

    public void release() {
    }
}
