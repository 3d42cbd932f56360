/*
 * Shows a bitmap as a sticker that can be dragged with one finger and pinched to scale, rotate and
 * move with two, by changing the view's own translation, scale, rotation and pivot rather than
 * redrawing the bitmap elsewhere. setBitmap sizes the view to the bitmap plus a margin of
 * BUTTON_WIDTH_AND_HEIGHT, centers it in a FrameLayout parent and places the bitmap half a margin
 * in from the top-left. Each touch event first notifies the listener, then feeds the scale
 * detector and the gesture detector, and only then runs the single-pointer hit tests and drag
 * logic, so isInProgress already reflects the current event. setBitmap must run before any touch
 * or flip, because both read the bitmap's size.
 */
package com.telrania.waterCity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telrania.waterCity.multitouch_utils.ScaleGestureDetector;
import com.telrania.waterCity.multitouch_utils.Vector2D;

public final class NewStickerView extends View {
    /**
     * Size of the margin added around the bitmap on each axis; half of it, 30, is the bitmap's
     * inset from the view's top-left, and it also bounds the corner hit areas in onTouchEvent.
     */
    private static final float BUTTON_WIDTH_AND_HEIGHT = 60f;
    private static final float INNER_CIRCLE_RADIUS = 22.5f;
    /**
     * Marks that no pointer is being tracked for dragging; findPointerIndex returns -1 for it,
     * which ends ACTION_MOVE early.
     */
    private static final int INVALID_POINTER_ID = -1;
    private static final float OUTER_CIRCLE_RADIUS = 25f;
    private static final float PIXEL_OFFSET = 1f;
    private static final float TRIANGLE_OFFSET = 12.5f;
    private static final int ACTION_NONE = 0;
    private static final int ACTION_ERASE = 1;
    private static final int ACTION_CLOSE = 2;
    private static final int ACTION_FLIP = 3;
    private static final int ACTION_PAINT = 4;
    private Bitmap mBitmap;
    private Bitmap mBitmapTemp;
    private String mKeyValue;
    /**
     * Top-left of the bitmap inside the view, in view-local pixels; setBitmap sets both offsets to
     * 30, and the hit tests reuse the x offset as the half-size of the corner areas.
     */
    private float mXOffsetBitmap;
    private float mYOffsetBitmap;
    /**
     * Local position where the tracked finger grabbed the view; drag deltas are measured from it.
     */
    private float mPrevX;
    private float mPrevY;
    private boolean mBorderVisibility = true;
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * Which corner control the current touch began on; dragging happens only while it is
     * ACTION_NONE.
     */
    private int mAction = ACTION_NONE;
    private Paint mPaintBitmap;
    private Paint mPaintBorders;
    private Paint mPaintCircle;
    private Paint mPaintFlip;
    private Paint mPaintClose;
    private Path mPath;
    private ScaleGestureDetector mScaleGestureDetector;
    private StickerActionListener mStickerActionListener;
    private boolean isTranslateEnabled = true;
    GestureDetector gestureDetector;

    public interface StickerActionListener {

        void onTouch(NewStickerView stickerView);

    }

    public NewStickerView(Context context) {
        super(context);
        init();
    }

    public NewStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Per-event transform handed from onScale to move: deltas relative to the current view
         * state, the pivot for rotation and scaling, and the scale clamp range.
         */
        private class TransformInfo {
            // 2D Transform
            private float deltaX;
            private float deltaY;
            private float deltaScale;
            private float deltaAngle;

            // Pivot point
            private float pivotX;
            private float pivotY;

            // Min & Max scaling factor
            private float minimumScale;
            private float maximumScale;
        }

        /**
         * Vector between the two fingers as recorded when the pinch began; each onScale measures
         * the rotation angle against it.
         */
        private Vector2D mPrevSpanVector = new Vector2D();
        private float mPivotX;
        private float mPivotY;
        private boolean isRotateEnabled = true;
        private boolean isScaleEnabled = true;
        /**
         * Clamp range for the view's total scale, so a pinch can shrink the sticker to a tenth of
         * its size or grow it to three times its size.
         */
        private float minimumScale = 0.1f;
        private float maximumScale = 3.0f;

        /**
         * Brings an angle back toward the -180 to 180 range with a single 360 step, so 190 becomes
         * -170 and -200 becomes 160, while a value beyond one extra turn, such as 600, only drops
         * to 240.
         */
        private float adjustAngle(float degrees) {
            if (degrees > 180.0f) {
                degrees -= 360.0f;
            } else if (degrees < -180.0f) {
                degrees += 360.0f;
            }
            return degrees;
        }

        /**
         * Applies one pinch step in a fixed order: the pivot first, so the scale and rotation
         * below turn about the finger focus; then translation; then the new scale, multiplied into
         * the current one and clamped, for example 2.8 times 1.2 gives 3.36 and is cut to 3.0;
         * then the rotation, wrapped by adjustAngle.
         */
        private void move(View view, TransformInfo info) {
            computeRenderOffset(view, info.pivotX, info.pivotY);
            adjustTranslation(view, info.deltaX, info.deltaY);

            // Assume that scaling still maintains aspect ratio.
            float scale = view.getScaleX() * info.deltaScale;
            scale = Math.max(info.minimumScale, Math.min(info.maximumScale, scale));
            view.setScaleX(scale);
            view.setScaleY(scale);

            float rotation = adjustAngle(view.getRotation() + info.deltaAngle);
            view.setRotation(rotation);
        }

        /**
         * Changing a view's pivot changes where its content lands on screen once it is scaled or
         * rotated. To prevent a jump, the local origin is mapped through the matrix before and
         * after the pivot change, and the difference is subtracted from the translation. With
         * scale 2 and the pivot moving from x 0 to x 10, the origin shifts by 10 parent pixels, so
         * translationX is reduced by 10 to compensate. Nothing is done when the pivot already
         * matches.
         */
        private void computeRenderOffset(View view, float pivotX, float pivotY) {
            if (view.getPivotX() == pivotX && view.getPivotY() == pivotY) {
                return;
            }

            float[] prevPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);

            view.setPivotX(pivotX);
            view.setPivotY(pivotY);

            float[] currPoint = {0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);

            float offsetX = currPoint[0] - prevPoint[0];
            float offsetY = currPoint[1] - prevPoint[1];

            view.setTranslationX(view.getTranslationX() - offsetX);
            view.setTranslationY(view.getTranslationY() - offsetY);
        }

        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {
            // The focus at the start of the pinch is kept as both the pivot and the reference for
            // translation, so later focus movement becomes deltaX and deltaY in onScale.
            mPivotX = detector.getFocusX();
            mPivotY = detector.getFocusY();
            mPrevSpanVector.set(detector.getCurrentSpanVector());
            return true;
        }

        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {
            TransformInfo info = new TransformInfo();
            // Each enabled flag replaces its part with a neutral value: scale factor 1, angle 0 or
            // no movement.
            info.deltaScale = isScaleEnabled ? detector.getScaleFactor() : 1.0f;
            info.deltaAngle = isRotateEnabled ? Vector2D.getAngle(
                    mPrevSpanVector,
                    detector.getCurrentSpanVector()) : 0.0f;
            // isTranslateEnabled belongs to the outer view, so turning off dragging also stops the
            // pinch from moving the sticker.
            info.deltaX = isTranslateEnabled ? detector.getFocusX() - mPivotX : 0.0f;
            info.deltaY = isTranslateEnabled ? detector.getFocusY() - mPivotY : 0.0f;
            info.pivotX = mPivotX;
            info.pivotY = mPivotY;
            info.minimumScale = minimumScale;
            info.maximumScale = maximumScale;

            move(view, info);
            return false;
        }
    }

    private void init() {
        // Only mPaintBitmap and mPaintBorders are used by onDraw; the border is a 4-pixel black
        // stroke until setBorderColor changes it.
        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBorders = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintBorders.setColor(Color.BLACK);
        mPaintBorders.setStyle(Paint.Style.STROKE);
        mPaintBorders.setStrokeWidth(4.0f);

        mPaintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCircle.setColor(0xffff0000);

        mPaintFlip = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintFlip.setColor(Color.WHITE);

        mPaintClose = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintClose.setColor(Color.WHITE);
        mPaintClose.setStyle(Paint.Style.STROKE);
        mPaintClose.setStrokeWidth(3.0f);
        mPaintClose.setStrokeJoin(Paint.Join.ROUND);
        mPaintClose.setStrokeCap(Paint.Cap.ROUND);

        // Both detectors are created once here and fed every event by onTouchEvent; the scale
        // listener keeps pinch state between calls.
        mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());

        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));

        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn before setBitmap; afterwards the bitmap sits at the inset offsets,
        // leaving a margin on all four sides.
        if (mBitmap != null) {
            // Draws bitmap
            canvas.drawBitmap(mBitmap, mXOffsetBitmap, mYOffsetBitmap, mPaintBitmap);

            // Draws border around bitmap
            if (mBorderVisibility) {
                // The border follows the bitmap's exact edges, not the view's, so it lies inside
                // the margin.
                canvas.drawRect(
                        mXOffsetBitmap,
                        mYOffsetBitmap,
                        (mXOffsetBitmap + mBitmap.getWidth()),
                        (mYOffsetBitmap + mBitmap.getHeight()),
                        mPaintBorders);
            }
        }
    }

    // Draw the eraser circle
    private void drawEraserCircle(Canvas canvas) {
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5.0f);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(mXOffsetBitmap, mYOffsetBitmap, OUTER_CIRCLE_RADIUS, mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.RED);
        canvas.drawCircle(mXOffsetBitmap, mYOffsetBitmap, INNER_CIRCLE_RADIUS, mPaintCircle);
    }

    // Draw the circle for the close operation
    private void drawCloseCircle(Canvas canvas) {
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5.0f);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(
                mXOffsetBitmap + mBitmap.getWidth(),
                mYOffsetBitmap,
                OUTER_CIRCLE_RADIUS,
                mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.GRAY);
        canvas.drawCircle(
                mXOffsetBitmap + mBitmap.getWidth(),
                mYOffsetBitmap,
                INNER_CIRCLE_RADIUS,
                mPaintCircle);
    }

    // Draws the circle for the paint operation
    private void drawPaintCircle(Canvas canvas) {
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5.0f);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(
                mXOffsetBitmap + mBitmap.getWidth(),
                mYOffsetBitmap + mBitmap.getHeight(),
                OUTER_CIRCLE_RADIUS,
                mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.RED);
        canvas.drawCircle(
                mXOffsetBitmap + mBitmap.getWidth(),
                mYOffsetBitmap + mBitmap.getHeight(),
                INNER_CIRCLE_RADIUS,
                mPaintCircle);
    }

    // Draws the circle for the horizontal flip operation
    private void drawHorizontalFlipCircle(Canvas canvas) {
        mPaintCircle.setStyle(Paint.Style.STROKE);
        mPaintCircle.setStrokeWidth(5.0f);
        mPaintCircle.setColor(Color.WHITE);
        canvas.drawCircle(
                mXOffsetBitmap,
                mYOffsetBitmap + mBitmap.getHeight(),
                OUTER_CIRCLE_RADIUS,
                mPaintCircle);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(Color.RED);
        canvas.drawCircle(
                mXOffsetBitmap,
                mYOffsetBitmap + mBitmap.getHeight(),
                INNER_CIRCLE_RADIUS,
                mPaintCircle);
    }

    // Draws the up and down triangle for the horizontal flip operation
    private void drawHorizontalFlipTriangle(Canvas canvas) {
        mPaintFlip.setStyle(Paint.Style.STROKE);
        mPaintFlip.setStrokeWidth(3.0f);

        // Draws the triangle outline
        mPath.reset();
        mPath.moveTo(
                mXOffsetBitmap,
                mYOffsetBitmap + mBitmap.getHeight() - TRIANGLE_OFFSET);
        mPath.lineTo(
                mXOffsetBitmap,
                mYOffsetBitmap + mBitmap.getHeight() + TRIANGLE_OFFSET);
        mPath.lineTo(
                mXOffsetBitmap - TRIANGLE_OFFSET,
                mYOffsetBitmap + mBitmap.getHeight() + TRIANGLE_OFFSET);
        mPath.close();
        canvas.drawPath(mPath, mPaintFlip);

        // Draws the triangle icon for the horizontal flip operation
        canvas.save();
        mPaintFlip.setStyle(Paint.Style.FILL);
        mPath.reset();
        mPath.moveTo(
                mXOffsetBitmap,
                mYOffsetBitmap + mBitmap.getHeight() - TRIANGLE_OFFSET);
        mPath.lineTo(
                mXOffsetBitmap,
                mYOffsetBitmap + mBitmap.getHeight() + TRIANGLE_OFFSET + PIXEL_OFFSET);
        mPath.lineTo(
                mXOffsetBitmap + TRIANGLE_OFFSET,
                mYOffsetBitmap + mBitmap.getHeight() + TRIANGLE_OFFSET + PIXEL_OFFSET);
        mPath.lineTo(
                mXOffsetBitmap + PIXEL_OFFSET,
                mYOffsetBitmap + mBitmap.getHeight() - TRIANGLE_OFFSET + PIXEL_OFFSET);
        canvas.drawPath(mPath, mPaintFlip);
        canvas.restore();
    }

    // Draws the close icon for the close operation
    private void drawCloseMark(Canvas canvas) {
        canvas.save();
        mPath.reset();
        mPath.moveTo(
                mXOffsetBitmap + mBitmap.getWidth(),
                mYOffsetBitmap);
        mPath.lineTo(
                mXOffsetBitmap + mBitmap.getWidth() + TRIANGLE_OFFSET,
                mYOffsetBitmap - TRIANGLE_OFFSET);

        mPath.moveTo(
                mXOffsetBitmap + mBitmap.getWidth(),
                mYOffsetBitmap);
        mPath.lineTo(
                mXOffsetBitmap + mBitmap.getWidth() - TRIANGLE_OFFSET,
                mYOffsetBitmap - TRIANGLE_OFFSET);

        mPath.moveTo(
                mXOffsetBitmap + mBitmap.getWidth(),
                mYOffsetBitmap);
        mPath.lineTo(
                mXOffsetBitmap + mBitmap.getWidth() - TRIANGLE_OFFSET,
                mYOffsetBitmap + TRIANGLE_OFFSET);

        mPath.moveTo(
                mXOffsetBitmap + mBitmap.getWidth(),
                mYOffsetBitmap);
        mPath.lineTo(
                mXOffsetBitmap + mBitmap.getWidth() + TRIANGLE_OFFSET,
                mYOffsetBitmap + TRIANGLE_OFFSET);
        canvas.drawPath(mPath, mPaintClose);
        canvas.restore();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        NewStickerView newStickerView;

        GestureListener(NewStickerView newStickerView) {
            this.newStickerView = newStickerView;
        }

        /**
         * Returning true from onDown lets the gesture detector keep receiving the rest of the
         * gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The listener hears about every touch event, moves and lifts included, before any gesture
        // handling, and receives this view as the argument.
        if (mStickerActionListener != null) {
            mStickerActionListener.onTouch(this);
        }

        mScaleGestureDetector.onTouchEvent(this, event);
        gestureDetector.onTouchEvent(event);

        // With translation disabled, pinches still scale and rotate through the detector above,
        // but corner hit tests and dragging are skipped, and the event is still consumed.
        if (!isTranslateEnabled) {
            return true;
        }

        int action = event.getAction();
        int actionCode = action & MotionEvent.ACTION_MASK;

        switch (actionCode) {
            case MotionEvent.ACTION_DOWN:
                // Raises the sticker above its siblings on every new touch.
                bringToFront();

                // If the user clicked within the upper left control area
                if (event.getX() > 0 && event.getY() > 0 && event.getX() < BUTTON_WIDTH_AND_HEIGHT &&
                        event.getY() < BUTTON_WIDTH_AND_HEIGHT && mBorderVisibility) {
                    mAction = ACTION_ERASE;
                }
                // If the user clicked within the close circle control
                else if ((event.getX() > mXOffsetBitmap + mBitmap.getWidth() - mXOffsetBitmap && event.getY() > 0 &&
                        event.getX() < mXOffsetBitmap + mBitmap.getWidth() + mXOffsetBitmap && event.getY() < BUTTON_WIDTH_AND_HEIGHT)
                        && mBorderVisibility) {
                    mAction = ACTION_CLOSE;

                }
                // If the user clicked within the lower left triangle control
                else if (event.getX() > 0 && event.getY() > (mYOffsetBitmap + mBitmap.getHeight()) - mXOffsetBitmap && event.getX() < BUTTON_WIDTH_AND_HEIGHT && event.getY() < (mYOffsetBitmap + mBitmap.getHeight()) + mXOffsetBitmap && mBorderVisibility) {
                    mAction = ACTION_FLIP;
                }
                // If the user clicked within the lower right paint circle control
                else if ((event.getX() > (mXOffsetBitmap + mBitmap.getWidth()) - mXOffsetBitmap && event.getY() > (mYOffsetBitmap + mBitmap.getHeight()) - mXOffsetBitmap)
                        && (event.getX() < (mXOffsetBitmap + mBitmap.getWidth()) + mXOffsetBitmap && event.getY() < (mYOffsetBitmap + mBitmap.getHeight()) + mXOffsetBitmap)
                        && mBorderVisibility) {
                    mAction = ACTION_PAINT;
                } else {
                    // A touch outside every control starts a drag: the grab point and the first
                    // pointer's id are stored, and ACTION_MOVE measures from them.
                    mAction = ACTION_NONE;
                    mPrevX = event.getX();
                    mPrevY = event.getY();
                    mActivePointerId = event.getPointerId(0);
                }

                // A pinch already in progress overrides any control hit, so the next moves go to
                // the pinch handling.
                if (mScaleGestureDetector.isInProgress()) {
                    mAction = ACTION_NONE;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                if (mScaleGestureDetector.isInProgress()) {
                    mAction = ACTION_NONE;
                }

                // Only move when no control action is active
                if (mAction == ACTION_NONE) {
                    // After ACTION_UP or ACTION_CANCEL the id is -1 and no index is found, so
                    // stray moves do nothing.
                    int pointerIndex = event.findPointerIndex(mActivePointerId);
                    if (pointerIndex == -1) {
                        break;
                    } else {
                        float x = event.getX(pointerIndex);
                        float y = event.getY(pointerIndex);

                        // Only move if the ScaleGestureDetector isn't already processing a gesture.
                        if (!mScaleGestureDetector.isInProgress()) {
                            // The pointer coordinates are local to this view, so adjustTranslation
                            // maps the delta through the view's scale and rotation before adding
                            // it to the translation.
                            adjustTranslation(this, x - mPrevX, y - mPrevY);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mScaleGestureDetector.isInProgress()) {
                    mAction = ACTION_NONE;
                }
                // Forgetting the pointer stops any further movement until the next ACTION_DOWN
                // records a new one.
                mActivePointerId = INVALID_POINTER_ID;

                break;

            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Extracts which pointer went up from the packed action value; only
                // ACTION_POINTER_UP carries this index.
                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int pointerId = event.getPointerId(pointerIndex);

                // If the lifted finger was the one dragging, tracking moves to the other of the
                // first two pointers: index 1 when index 0 lifts, otherwise index 0. Its current
                // position becomes the new grab point, so the view does not jump.
                if (pointerId == mActivePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mPrevX = event.getX(newPointerIndex);
                    mPrevY = event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
        }

        return true;

    }

    /**
     * Converts a delta in the view's local space to parent space with mapVectors, which applies
     * scale and rotation but not translation, then adds it to the view's translation. At scale 2
     * with no rotation, a local move of 10 pixels shifts the view by 20.
     */
    private void adjustTranslation(View view, float deltaX, float deltaY) {
        float[] deltaVector = {deltaX, deltaY};
        view.getMatrix().mapVectors(deltaVector);
        view.setTranslationX(view.getTranslationX() + deltaVector[0]);
        view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }

    /**
     * Returns the bitmap as shown, flips included, and throws if setBitmap has not been called yet.
     */
    public Bitmap getBitmap() {
        if (mBitmap == null) {
            throw new NullPointerException("Set Bitmap must be called  before get bitmap");
        }
        return mBitmap;
    }

    /**
     * The alpha, from 0 to 255, is held in the paint and applied to the bitmap on each draw, not
     * stored in the bitmap itself.
     */
    public int getBitmapAlpha() {
        return mPaintBitmap.getAlpha();
    }

    public void setBitmapAlpha(int alpha) {
        mPaintBitmap.setAlpha(alpha);
        invalidate();
    }

    /**
     * When false, onDraw skips the border and onTouchEvent ignores all four corner controls, so
     * every touch becomes a drag.
     */
    public boolean getBorderVisibility() {
        return mBorderVisibility;
    }

    public void setBorderVisibility(boolean visibility) {
        mBorderVisibility = visibility;
        invalidate();
    }

    public void setBorderColor(int color) {
        mPaintBorders.setColor(color);
        invalidate();
    }

    /**
     * Opaque value kept for callers; this view only stores and returns it.
     */
    public String getKeyValue() {
        return mKeyValue;
    }

    public void setKeyValue(String value) {
        mKeyValue = value;
    }

    /**
     * Passing null stops notifications; only one listener is held, and a new one replaces the old.
     */
    public void setListener(StickerActionListener stickerActionListener) {
        mStickerActionListener = stickerActionListener;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Cannot draw null bitmap");
        }
        mBitmap = bitmap;

        // The bitmap as given; getBitmap returns the shown one, which later flips replace.
        mBitmapTemp = mBitmap;

        // Half the margin on each side, so the bitmap is centered in the enlarged view.
        mXOffsetBitmap = BUTTON_WIDTH_AND_HEIGHT / 2;
        mYOffsetBitmap = BUTTON_WIDTH_AND_HEIGHT / 2;

        // The view is the bitmap size plus 60 on each axis: a 200 by 100 bitmap gives a 260 by 160
        // view with the bitmap at (30, 30). The params are FrameLayout's, so the view expects a
        // FrameLayout parent, in whose middle it is placed.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (mBitmapTemp.getWidth() + BUTTON_WIDTH_AND_HEIGHT),
                (int) (mBitmap.getHeight() + BUTTON_WIDTH_AND_HEIGHT));
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);

        invalidate();
    }

    /**
     * Builds a new bitmap mirrored left to right by scaling x by -1, with filtering on, and shows
     * it in place of the current one. Each call flips the shown bitmap, so two calls restore the
     * original orientation. The size and layout stay the same, and setBitmap must have been called
     * first.
     */
    public void flipBitmap() {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        invalidate();
    }
}
