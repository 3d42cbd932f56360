package com.telrania.waterCity.multitouch_utils;

import android.graphics.PointF;

/**
 * A vector in view coordinates, used for the span between two fingers.
 */
public class Vector2D extends PointF {

    public Vector2D() {
        super();
    }

    public Vector2D(float x, float y) {
        super(x, y);
    }

    /**
     * The turn from vector1 to vector2 in degrees, between -360 and 360. With y pointing down, a
     * positive angle is clockwise on screen, the same sense as View.setRotation. For example,
     * from (1, 0) to (0, 1) is 90.
     */
    public static float getAngle(Vector2D vector1, Vector2D vector2) {
        // Across the negative x axis a small turn comes out near a full turn: from (-1, -0.01) to
        // (-1, 0.01) gives about 358.9 instead of -1.1.
        return (float) Math.toDegrees(Math.atan2(vector2.y, vector2.x) - Math.atan2(vector1.y, vector1.x));
    }
}
