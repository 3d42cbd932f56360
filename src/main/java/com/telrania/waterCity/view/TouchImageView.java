package com.telrania.waterCity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telrania.waterCity.multitouch_utils.ScaleGestureDetector;

/**
 * An ImageView whose picture two fingers zoom about their midpoint and one finger pans. The zoom
 * is a matrix applied over the placement the scale type gives, so every scale type keeps working.
 */
@SuppressLint("AppCompatCustomView")
public class TouchImageView extends ImageView {

    private static final int INVALID_POINTER_ID = -1;
    /**
     * The user's zoom and pan, in view coordinates, applied after the scale type's placement.
     */
    protected final Matrix mZoomMatrix = new Matrix();
    private final ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(new ZoomListener());
    /**
     * -1 until a finger is down. findPointerIndex then gives -1 and moves are ignored.
     */
    private int mPanPointerId = INVALID_POINTER_ID;
    private float mLastX;
    private float mLastY;

    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The zoom is applied over everything ImageView draws, including its padding and image
        // matrix, in the order EraseImageView reads back.
        canvas.concat(mZoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so isInProgress below counts this event and a pinch does not
        // also pan.
        mScaleGestureDetector.onTouchEvent(this, event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                mPanPointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_MOVE:
                int pointerIndex = event.findPointerIndex(mPanPointerId);
                if (pointerIndex != -1 && !mScaleGestureDetector.isInProgress()) {
                    // postTranslate applies the step after the zoom, so it is not scaled: at zoom
                    // 2 a 10 px finger step still moves the picture 10 px.
                    mZoomMatrix.postTranslate(event.getX(pointerIndex) - mLastX, event.getY(pointerIndex) - mLastY);
                    // This view itself does not move, so the last point advances with every move.
                    mLastX = event.getX(pointerIndex);
                    mLastY = event.getY(pointerIndex);
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Panning goes on with the finger that stays, from where it is now.
                int newPointerIndex = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(newPointerIndex);
                mLastY = event.getY(newPointerIndex);
                mPanPointerId = event.getPointerId(newPointerIndex);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPanPointerId = INVALID_POINTER_ID;
                break;
        }
        // Redraws after every event, including ones that changed nothing.
        invalidate();
        return true;
    }

    /**
     * Each step moves the picture with the focus and scales it about the focus, so the point
     * under the fingers stays under them.
     */
    private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private float mLastFocusX;
        private float mLastFocusY;

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            mLastFocusX = detector.getFocusX();
            mLastFocusY = detector.getFocusY();
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            // Translate first, then scale about the new focus. The picture point under the old
            // focus follows to the new one and stays there while scaling.
            mZoomMatrix.postTranslate(detector.getFocusX() - mLastFocusX, detector.getFocusY() - mLastFocusY);
            mZoomMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                    detector.getFocusX(), detector.getFocusY());
            mLastFocusX = detector.getFocusX();
            mLastFocusY = detector.getFocusY();
            // true makes this span the detector's reference, so each factor is the step since the
            // last move. 100, 110, then 121 px gives 1.1 twice.
            return true;
        }
    }
}
