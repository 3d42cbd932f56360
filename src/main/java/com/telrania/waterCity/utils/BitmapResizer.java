/*
 * Scales a bitmap from a file path, an existing bitmap or an app resource to fit a target width
 * and height while keeping its aspect ratio. Each public resizeBitmap stores the target in fields.
 * The decoding routes first sample the image down by a power of two. resize then scales it to the
 * target on one side and shrinks it again if the other side still overflows. Only the path route
 * reads the EXIF orientation and rotates first.
 */
package com.telrania.waterCity.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public final class BitmapResizer {
    private int mTargetWidth;
    private int mTargetHeight;
    /**
     * Half the gap between the target size and the scaled size on each axis; a negative value
     * means that side overflows the target.
     */
    private float mXOffset;
    private float mYOffset;

    private final Bitmap resize(Bitmap bitmap) {
        try {
            Bitmap scaled;
            // Landscape or square images are scaled so their width equals the target width,
            // portrait ones so their height equals the target height.
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                float scale = (float)mTargetWidth / (float)bitmap.getWidth();
                scaled = Bitmap.createScaledBitmap(bitmap, (int)((float)bitmap.getWidth() * scale), (int)((float)bitmap.getHeight() * scale), false);
            } else {
                float scale = (float)mTargetHeight / (float)bitmap.getHeight();
                scaled = Bitmap.createScaledBitmap(bitmap, (int)((float)bitmap.getWidth() * scale), (int)((float)bitmap.getHeight() * scale), false);
            }

            mXOffset = (float)mTargetWidth - (float)scaled.getWidth();
            mYOffset = (float)mTargetHeight - (float)scaled.getHeight();
            mXOffset /= (float)2;
            mYOffset /= (float)2;
            // the scaled bitmap overflows the target on one side: shrink it proportionally
            if (!((mXOffset >= (float)0) & (mYOffset >= (float)0))) {
                float width = (float)scaled.getWidth();
                float height = (float)scaled.getHeight();
                if (mXOffset < (float)0) {
                    // The new width is the old width plus twice the negative offset, which is the
                    // target width, and the height shrinks by the same factor.
                    float ratio = width / mXOffset;
                    scaled = Bitmap.createScaledBitmap(scaled, (int)(width - (float)2 * -mXOffset), (int)(height - (float)2 * -(height / ratio)), false);
                } else {
                    // Example: a 1000x800 bitmap fitted into 500x300 first scales to 500x400, so
                    // mYOffset is -50 and this branch gives 375x300.
                    float newWidth = width - (float)2 * -(width / (height / mYOffset));
                    float newHeight = height - (float)2 * -mYOffset;
                    scaled = Bitmap.createScaledBitmap(scaled, (int)newWidth, (int)newHeight, false);
                }
            }
            return scaled;
        } catch (IllegalArgumentException e) {
            // createScaledBitmap rejects a zero or negative size, as when a scaled side rounds
            // down to 0, and the input is then returned unscaled.
            return bitmap;
        }
    }

    /**
     * Doubles the sample size while halving the image still leaves both sides at least the
     * requested size. Example: 4000x3000 with 1000x750 requested yields 4, which decodes at
     * 1000x750.
     */
    private final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            for(; halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth; inSampleSize *= 2) {
            }
        }

        return inSampleSize;
    }

    private final Bitmap decodeSampledBitmapFromPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight, so the sample size is chosen before
        // any pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, mTargetWidth, mTargetHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Bitmap result;
        // Rotation comes before resize so the fit uses the upright dimensions, which swap for 90
        // and 270 degrees.
        int rotation = getRotation(path);
        if (rotation > 0) {
            result = resize(getRotatedBitmap(rotation, bitmap));
        } else {
            result = resize(bitmap);
        }

        return result;
    }

    private final Bitmap getRotatedBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate((float)degrees, (float)(bitmap.getWidth() / 2), (float)(bitmap.getHeight() / 2));
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 3 gives 180, 6 gives 90 and 8 gives 270.
     * A missing tag, an unreadable file or any other value gives 0.
     */
    private final int getRotation(String path) {
        int orientation;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt("Orientation", 1);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        switch (orientation) {
            case  3:
                return 180;
            case 6:
                return 90;
            case 8:
                return 270;
            default:
                break;
        }
        return 0;
    }

    public final Bitmap resizeBitmap(String path, int targetWidth, int targetHeight) {

        this.mTargetWidth = targetWidth;
        this.mTargetHeight = targetHeight;
        return this.decodeSampledBitmapFromPath(path);
    }



    public final Bitmap resizeBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        this.mTargetWidth = targetWidth;
        this.mTargetHeight = targetHeight;
        return this.resize(bitmap);
    }



    /**
     * This route samples and fits the image but never reads an EXIF orientation or rotates.
     */
    public final Bitmap resizeBitmap(Resources res, int resId, int targetWidth, int targetHeight) {
        mTargetWidth = targetWidth;
        mTargetHeight = targetHeight;
        Bitmap decoded = decodeSampledBitmapFromResource(res, resId, targetWidth, targetHeight);
        return resize(decoded);
    }

    private final Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
