/*
 * Keeps one drawable, its corner gravity and a centre point that TextStickerView sets before each
 * draw and hit test. The icon is drawn as a square twice the radius wide around that point, and
 * hit-tested as a circle of the same radius. Touch phases are forwarded to whichever
 * StickerIconEvent was set, and do nothing when none is.
 */
package com.telrania.waterCity.TextSticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * An icon drawn on one corner of the current sticker (gravity LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM or
 * RIGHT_BOTTOM); touches on it go to its StickerIconEvent.
 */
public class BitmapStickerIcon implements StickerIconEvent {

    /**
     * The gravity values double as corner indices. TextStickerView multiplies them by two to find
     * that corner's x in the sticker's bound points; for example, RIGHT_BOTTOM, 3, gives index 6.
     */
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;
    public static final float DEFAULT_RADIUS = 30f;

    private final Drawable drawable;
    private final int gravity;
    private final float radius = DEFAULT_RADIUS;
    private float x;
    private float y;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    public int getGravity() {
        return gravity;
    }

    /**
     * Centres the icon on the view point (x, y).
     */
    void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Compares squared distances, so no square root is needed. With radius 30, a touch 18 right
     * and 24 below the centre gives 324 + 576 = 900, which lies exactly on the edge and still
     * counts as inside.
     */
    boolean contains(float px, float py) {
        float dx = px - x;
        float dy = py - y;
        return dx * dx + dy * dy <= radius * radius;
    }

    void draw(Canvas canvas) {
        if (drawable != null) {
            // Bounds are set again on every draw, because the single drawable has to follow the
            // icon's current position.
            drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
            drawable.draw(canvas);
        }
    }

    @Override
    public void onActionDown(TextStickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionDown(stickerView, event);
        }
    }

    @Override
    public void onActionMove(TextStickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionMove(stickerView, event);
        }
    }

    @Override
    public void onActionUp(TextStickerView stickerView, MotionEvent event) {
        if (iconEvent != null) {
            iconEvent.onActionUp(stickerView, event);
        }
    }
}
