/*
 * A view that shows a bitmap scaled to the screen and lets the user trace a freehand outline on
 * it, with a 2x magnifier over the finger while tracing. The traced path becomes an alpha mask,
 * feathered by a blur radius, that cuts the image out for the listener. mBitmapOriginal keeps the
 * full-size source with all flips. mBitmapTemp is the resized bitmap as shown, and mBitmap is what
 * is drawn, which may be the blurred cut-out. setOriginalBitmap must come before any touch, rotate
 * or flip. The listener should be set before touches arrive.
 */
package com.telrania.waterCity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.telrania.waterCity.utils.BitmapResizer;

public final class FreeCropView extends View {

    //To get Context
    private Context mContext;

    //Instances of Bitmap
    private Bitmap mBitmap, mBitmapOriginal, mBitmapTemp, mBitmapTouch;

    //To get Display Screen size
    private float mDisplayWidth, mDisplayHeight;

    //Instances of Paint
    private Paint mPaintPath, mPaintBitmapTouch;

    //Path to crop
    private Path mPath;

    /**
     * mIsBlurring hides the dashed outline once a feathered cut-out is shown. mIsTouchable stays
     * true until a stroke ends, then blocks new strokes until reset, rotate or flip.
     */
    private boolean mIsBlurring, mIsTouchable;

    //Radius of blur
    private float mBlurRadius = 40;

    //Interface to listen the changes
    private ImageTouchListener mImageTouchListener;

    /**
     * Absolute angle applied to mBitmapOriginal: 0, 90, 180 or 270.
     */
    private int mRotation;

    public interface ImageTouchListener {
        void onCompleted(Bitmap bitmap);

        void showPopUp(String message);
    }

    public FreeCropView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public FreeCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FreeCropView(Context context) {
        super(context);
        init(context);
    }


    private void init(Context context) {
        this.mContext = context;

        mIsTouchable = true;

        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        mDisplayWidth = metrics.widthPixels;
        // Twice the action bar height is removed to leave vertical room for bars.
        // getActionBarHeight gives 0 when the theme does not define the attribute.
        mDisplayHeight = metrics.heightPixels - getActionBarHeight() * 2;

        //Paint creation
        mPaintPath = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintPath.setColor(Color.WHITE);
        mPaintPath.setStrokeWidth(10);
        mPaintPath.setStyle(Paint.Style.STROKE);
        mPaintPath.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));


        //Path creation
        mPath = new Path();

        mPaintBitmapTouch = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // complexToDimensionPixelSize converts the theme's dimension, for example 56dp, into
            // whole pixels for this screen density.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public void setListener(ImageTouchListener imageTouchListener) {
        mImageTouchListener = imageTouchListener;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        mBitmapOriginal = bitmap;
        setBitmap(mBitmapOriginal);
    }

    private void setBitmap(Bitmap bitmap) {
        BitmapResizer bitmapResizer = new BitmapResizer();
        // The image is fitted into the usable screen area. The view is then sized exactly to it,
        // so touch coordinates equal bitmap pixel coordinates.
        mBitmap = bitmapResizer.resizeBitmap(bitmap, (int) mDisplayWidth, (int) mDisplayHeight);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mBitmap.getWidth(),
                mBitmap.getHeight());
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        // mBitmapTemp keeps the unblurred displayed image, so reset and blur can start again from
        // it.
        mBitmapTemp = mBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
            if (!mIsBlurring) {
                canvas.drawPath(mPath, mPaintPath);
            }
        }

        if (mBitmapTouch != null) {
            // The 200x200 magnified patch is drawn up and to the left of the finger. A touch at
            // (300,400) draws it at (200,100), so the finger does not hide it.
            canvas.drawBitmap(mBitmapTouch, mXTouch - 100, mYTouch - 300, mPaintBitmapTouch);
        }

    }

    private float mXTouch, mYTouch;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mIsTouchable) {
                    mPath.reset();
                    mPath.moveTo(event.getX(), event.getY());
                } else {
                    // Once a stroke is closed, any new press only repeats the prompt instead of
                    // starting a new path.
                    mImageTouchListener.showPopUp("Click on Crop Button...");
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsTouchable) {
                    mBitmapTouch = null;
                    mPath.close();
                    // Ends tracing. The closed path stays until reset, rotate or flip clears it.
                    mIsTouchable = false;
                    mImageTouchListener.showPopUp("Click on Crop Button...");
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsTouchable) {
                    // Batched intermediate points are added first, so fast strokes follow the
                    // finger rather than jumping between events.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    mPath.lineTo(event.getX(), event.getY());
                    mBitmapTouch = null;
                    // The 50-pixel margin keeps the 100x100 sample inside the view. For x=60 the
                    // sample spans columns 10 to 110.
                    if (event.getX() > 50 && event.getX() < (getWidth() - 50)
                            && event.getY() > 50 && event.getY() < (getHeight() - 50)) {
                        setDrawingCacheEnabled(true);
                        // A 100x100 patch of the rendered view, centred on the finger, is scaled
                        // to 200x200 to make the magnifier.
                        mBitmapTouch = Bitmap.createScaledBitmap(Bitmap.createBitmap(getDrawingCache(),
                                (int) event.getX() - 50, (int) event.getY() - 50, 100, 100),
                                200, 200, false);
                        setDrawingCacheEnabled(false);
                        mXTouch = event.getX();
                        mYTouch = event.getY();
                    }
                }
                break;
        }
        invalidate();
        return true;
    }


    public boolean isImageCropped() {
        // True once any stroke has been drawn and not yet cleared.
        return !mPath.isEmpty();
    }

    public void setBlur(int blurValue) {
        mBlurRadius = blurValue;
        blurEdges();
    }

    public void onResetClick() {
        mIsBlurring = false;
        mIsTouchable = true;
        mPath.reset();
        // Drops any blurred cut-out and shows the unblurred resized image again.
        mBitmap = mBitmapTemp;
        invalidate();
    }

    public void onCropClick() {
        if (!mPath.isEmpty()) {
            if (mImageTouchListener != null) {
                mImageTouchListener.onCompleted(getBitmap());
            }
        } else {
            mImageTouchListener.showPopUp("Please Crop the Image...");
        }
    }

    private void blurEdges() {
        mIsBlurring = true;
        // Starting from mBitmapTemp applies the blur to the plain image, so repeated setBlur calls
        // do not stack.
        mBitmap = mBitmapTemp;
        mBitmap = getBitmap();
        invalidate();
    }

    private Bitmap getBitmap() {
        // The result has the size of the current image. Pixels outside the path stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setMaskFilter(new BlurMaskFilter(mBlurRadius, BlurMaskFilter.Blur.NORMAL));
        // The default fill style fills the closed path. The blur softens its edge by about
        // mBlurRadius pixels, giving a feathered alpha mask.
        canvas.drawPath(mPath, paint);

        // SRC_IN keeps image pixels only where the mask has alpha, scaled by that alpha, so the
        // image is cut to the path with soft edges.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mBitmap, 0, 0, paint);

        return bitmap;
    }

    public void onFlipClick() {
        mIsBlurring = false;
        mIsTouchable = true;
        mPath.reset();
        Matrix matrix = new Matrix();
        // mBitmapTemp is the bitmap as shown, already turned, so mirroring its x axis is a
        // horizontal flip on screen at any rotation.
        matrix.postScale(-1, 1,
                mBitmapTemp.getWidth() / 2,
                mBitmapTemp.getHeight() / 2);

        mBitmapTemp = Bitmap.createBitmap(mBitmapTemp, 0, 0,
                mBitmapTemp.getWidth(),
                mBitmapTemp.getHeight(), matrix, true);
        mBitmap = mBitmapTemp;
        // The original takes the same flip, seen through the turn (at 90 or 270 degrees its axes
        // are swapped), so later turns from it keep the flip.
        matrix.setScale(mRotation % 180 == 0 ? -1 : 1, mRotation % 180 == 0 ? 1 : -1);
        mBitmapOriginal = Bitmap.createBitmap(mBitmapOriginal, 0, 0,
                mBitmapOriginal.getWidth(),
                mBitmapOriginal.getHeight(), matrix, true);
        invalidate();
    }

    public void onRotateClick() {
        mIsBlurring = false;
        mIsTouchable = true;
        mPath.reset();
        Matrix matrix = new Matrix();
        mRotation += 90;
        // Rotation always starts from the unturned original at the absolute angle. At 360 the turn
        // equals 0, so the reset below changes nothing visible.
        matrix.postRotate(mRotation, mBitmapOriginal.getWidth() / 2,
                mBitmapOriginal.getHeight() / 2);

        if (mRotation == 360) {
            mRotation = 0;
        }

        mBitmap = Bitmap.createBitmap(mBitmapOriginal, 0, 0,
                mBitmapOriginal.getWidth(),
                mBitmapOriginal.getHeight(), matrix, true);
        // The turned image is resized again, because a 90-degree turn swaps width and height and
        // the view must be laid out anew.
        setBitmap(mBitmap);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mBitmap and mBitmapTemp can be the same object once no blur is shown.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
        if (mBitmapOriginal != null) {
            mBitmapOriginal.recycle();
        }
        if (mBitmapTemp != null) {
            mBitmapTemp.recycle();
        }

        if (mBitmapTouch != null) {
            mBitmapTouch.recycle();
        }
    }
}
