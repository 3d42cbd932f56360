package com.telrania.waterCity.multitouch_utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the first two fingers of a touch: their midpoint (focus), the vector between them
 * (span) and how much that span has grown. The gesture begins when a second finger goes down and
 * ends when fewer than two remain; any change of fingers starts it again from the current ones.
 * The span and focus are compared with the last event whose onScale returned true, so a listener
 * that returns false measures every step from the start of the gesture.
 */
public class ScaleGestureDetector {

    /**
     * onScaleBegin's result decides whether the gesture is followed at all. onScale's result
     * decides whether this event becomes the new reference.
     */
    public interface OnScaleGestureListener {

        boolean onScale(View view, ScaleGestureDetector detector);

        boolean onScaleBegin(View view, ScaleGestureDetector detector);

        void onScaleEnd(View view, ScaleGestureDetector detector);
    }

    /**
     * The defaults follow every gesture and never move the reference.
     */
    public static class SimpleOnScaleGestureListener implements OnScaleGestureListener {

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(View view, ScaleGestureDetector detector) {
        }
    }

    private final OnScaleGestureListener mListener;
    private boolean mInProgress;
    private float mFocusX;
    private float mFocusY;
    private final Vector2D mPrevSpanVector = new Vector2D();
    private final Vector2D mCurrSpanVector = new Vector2D();

    public ScaleGestureDetector(OnScaleGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Any change of fingers ends the running gesture first, so onScaleEnd always comes
            // before the next onScaleBegin.
            endGesture(view);
            // The finger going up is still in this event, so it is left out.
            int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            // Three fingers with one lifting still leave two, and the gesture begins again from
            // those two.
            if (event.getPointerCount() - (skip == -1 ? 0 : 1) >= 2) {
                readPointers(event, skip);
                // A new gesture is its own reference, so its first scale factor is 1.
                mPrevSpanVector.set(mCurrSpanVector);
                mInProgress = mListener.onScaleBegin(view, this);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Moves with fewer than two fingers, or after onScaleBegin returned false, are
            // ignored.
            if (mInProgress) {
                readPointers(event, -1);
                if (mListener.onScale(view, this)) {
                    mPrevSpanVector.set(mCurrSpanVector);
                }
            }
        } else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            endGesture(view);
        }
        return true;
    }

    private void endGesture(View view) {
        if (mInProgress) {
            mListener.onScaleEnd(view, this);
            mInProgress = false;
        }
    }

    /**
     * Reads focus and span from the first two pointers other than skip.
     */
    private void readPointers(MotionEvent event, int skip) {
        // With skip 0 the pair is 1 and 2. With skip 1 it is 0 and 2. With -1, or 2 and above, it
        // is 0 and 1.
        int first = skip == 0 ? 1 : 0;
        int second = first + 1 == skip ? first + 2 : first + 1;
        float x0 = event.getX(first), y0 = event.getY(first);
        float x1 = event.getX(second), y1 = event.getY(second);
        mFocusX = (x0 + x1) / 2;
        mFocusY = (y0 + y1) / 2;
        // The span points from the first pointer to the second, so its direction gives the
        // rotation angle.
        mCurrSpanVector.set(x1 - x0, y1 - y0);
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    public float getFocusX() {
        return mFocusX;
    }

    public float getFocusY() {
        return mFocusY;
    }

    /**
     * Returns the live vector, which the next event overwrites. A caller that keeps it must copy
     * it, as set() does.
     */
    public Vector2D getCurrentSpanVector() {
        return mCurrSpanVector;
    }

    /**
     * Current span length over the reference span length, for example 1.5 when the fingers have
     * moved from 100 px apart to 150 px.
     */
    public float getScaleFactor() {
        float prev = mPrevSpanVector.length();
        // A zero reference span, with both fingers on one point, gives 1 instead of a division by
        // zero.
        return prev > 0 ? mCurrSpanVector.length() / prev : 1.0f;
    }
}
