package com.telrania.waterCity.multitouch_utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Set on a view, lets one finger drag it and two fingers scale and turn it about their midpoint,
 * through the view's translation, scale and rotation. The touches come in the view's own
 * coordinates, which move along with the view, so each step is measured against where the
 * gesture began.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private static final int INVALID_POINTER_ID = -1;
    private static final float MINIMUM_SCALE = 0.1f;
    private static final float MAXIMUM_SCALE = 3.0f;
    private final ScaleGestureDetector mScaleGestureDetector;
    /**
     * -1 between gestures. findPointerIndex then returns -1, so moves are ignored until a finger
     * is down.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mPrevX;
    private float mPrevY;

    public MultiTouchListener() {
        mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector sees each event first, so isInProgress below already counts this event and
        // a pinch's moves do not also drag.
        mScaleGestureDetector.onTouchEvent(view, event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The grab point in the view's own coordinates. It is set only here and on
                // POINTER_UP, because the view moves under the finger.
                mPrevX = event.getX();
                mPrevY = event.getY();
                mActivePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                int pointerIndex = event.findPointerIndex(mActivePointerId);
                // A pinch moves the view through its focus instead.
                if (pointerIndex != -1 && !mScaleGestureDetector.isInProgress()) {
                    adjustTranslation(view, event.getX(pointerIndex) - mPrevX, event.getY(pointerIndex) - mPrevY);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on with the finger that stays, from where it is now, so the view
                // does not jump after a pinch.
                int newPointerIndex = event.getActionIndex() == 0 ? 1 : 0;
                mPrevX = event.getX(newPointerIndex);
                mPrevY = event.getY(newPointerIndex);
                mActivePointerId = event.getPointerId(newPointerIndex);
                break;
        }
        // Consumes every event so the view keeps getting the moves and the up of the gesture.
        return true;
    }

    /**
     * A step in the view's own coordinates becomes a step in its parent's through the view's
     * scale and rotation (mapVectors leaves out the translation).
     */
    private static void adjustTranslation(View view, float deltaX, float deltaY) {
        float[] deltaVector = {deltaX, deltaY};
        // With scale 2 and no rotation, a 5 px step in view coordinates moves the view 10 px in
        // its parent.
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    /**
     * Moving the pivot alone would shift the drawn view, so the translation takes back that
     * shift.
     */
    private static void computeRenderOffset(View view, float pivotX, float pivotY) {
        // Same pivot: there is no shift to take back.
        if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
            return;
        }
        float[] prevPoint = {0.0f, 0.0f};
        // Where the view's local origin is drawn before the pivot moves.
        view.getMatrix().mapPoints(prevPoint);
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        float[] currPoint = {0.0f, 0.0f};
        view.getMatrix().mapPoints(currPoint);
        // Subtracting the shift keeps that origin where it was, so the picture does not jump when
        // the pivot moves to the fingers.
        view.setTranslationX(view.getTranslationX() - (currPoint[0] - prevPoint[0]));
        view.setTranslationY(view.getTranslationY() - (currPoint[1] - prevPoint[1]));
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * The span at the gesture's start. It is never updated, and rotation is measured from it
         * because the view already carries the earlier turns.
         */
        private final Vector2D mPrevSpanVector = new Vector2D();
        private float mPivotX;
        private float mPivotY;

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            // The focus in view coordinates becomes the pivot, so scale and rotation happen about
            // the fingers' midpoint.
            mPivotX = detector.getFocusX();
            mPivotY = detector.getFocusY();
            mPrevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        /**
         * Returns false, so the detector keeps the gesture's start as the reference: the view
         * already carries the steps before this one.
         */
        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            // The pivot moves first and its shift is undone, and only then is the focus drift
            // added. In the other order the pan would be taken back with the shift.
            computeRenderOffset(view, mPivotX, mPivotY);
            adjustTranslation(view, detector.getFocusX() - mPivotX, detector.getFocusY() - mPivotY);

            float scale = view.getScaleX() * detector.getScaleFactor();
            // Clamped to 0.1..3.0. For example 2.5 x 1.5 = 3.75 stays at 3.0.
            scale = Math.max(MINIMUM_SCALE, Math.min(MAXIMUM_SCALE, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);

            float rotation = view.getRotation()
                    + Vector2D.getAngle(mPrevSpanVector, detector.getCurrentSpanVector());
            // Wrapped by one turn into about -180..180.
            if (rotation > 180.0f) {
                rotation -= 360.0f;
            } else if (rotation < -180.0f) {
                rotation += 360.0f;
            }
            view.setRotation(rotation);
            return false;
        }
    }
}
