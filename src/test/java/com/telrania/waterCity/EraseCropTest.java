/*
 * Exercises the eraser's brush, lasso, area erase, undo, redo, reset, move mode and Done, plus the
 * multi-touch gestures that drag, scale and turn stickers and plain views. Each eraser test saves
 * a synthetic picture under the crop-image name and opens EraseCropActivity with a sticker-mode
 * flag. Touches are raw MotionEvents placed at screen points that at computes from bitmap pixels,
 * on the basis that the picture is fitted and centred in its view. Area erase finishes on delayed
 * work, so its helper advances the looper 300 ms before pixels are read from bitmapMaster.
 */
package com.telrania.waterCity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.BlendMode;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.telrania.waterCity.multitouch_utils.MultiTouchListener;
import com.telrania.waterCity.multitouch_utils.Vector2D;
import com.telrania.waterCity.utils.MyUtils;
import com.telrania.waterCity.view.NewStickerView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;

/**
 * The eraser (EraseCropActivity) and the gestures that move, scale and turn views. The host draws
 * bitmaps onto bitmaps but does not paint paths, so the brush and lasso are checked by the path
 * and paint they lay on the picture, and the area erase by its pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class EraseCropTest {

    /**
     * NEAR_RED is close enough to RED to be cleared at the default tolerance but not at tolerance
     * 10. DARK_RED is never matched by a fill started on red, and BLUE bounds the red region.
     */
    private static final int RED = 0xFFFF0000, NEAR_RED = 0xFFF01010, DARK_RED = 0xFFA00000, BLUE = 0xFF0000FF;
    private Application mApp;

    @Before
    public void setUp() {
        TestHost.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** Red left half with a near-red and a dark-red patch, blue right half with a red island. */
    private static Bitmap picture() {
        // 100 by 60 pixels: x below 50 is red, and the rest is blue except a 5 by 5 red island at
        // (70..74, 30..34), which touches no other red.
        Bitmap b = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 60; y++) {
                boolean island = x >= 70 && x < 75 && y >= 30 && y < 35;
                b.setPixel(x, y, x < 50 || island ? RED : BLUE);
            }
        }
        // Both patches sit inside the red half, at (10..14, 10..14) and (30..34, 10..14).
        fill(b, 10, 10, NEAR_RED);
        fill(b, 30, 10, DARK_RED);
        return b;
    }

    private static void fill(Bitmap b, int left, int top, int color) {
        // Paints a 5 by 5 square whose top-left corner is at (left, top).
        for (int x = left; x < left + 5; x++) {
            for (int y = top; y < top + 5; y++) {
                b.setPixel(x, y, color);
            }
        }
    }

    /** Saves the picture as the earlier screens do and opens the eraser as Edit and Edit2 do. */
    private EraseCropActivity open(Bitmap picture, boolean stickerMode) {
        // Every test opens on the crop-image name, so this save replaces whatever an earlier step
        // stored there.
        new MyUtils(mApp).saveImageToInternalStorage(picture, mApp.getString(R.string.text_cropImage));
        Intent intent = new Intent(mApp, EraseCropActivity.class)
                .putExtra(mApp.getString(R.string.text_erase_sticker_mode), stickerMode);
        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, intent).setup().get();
        // Runs the work posted during setup, so the image view is laid out before at reads its
        // size.
        shadowOf(Looper.getMainLooper()).idle();
        return erase;
    }

    /** Where bitmap pixel (x, y) shows in the picture's view, fitted and centred, raised by lift. */
    private static float[] at(EraseCropActivity erase, float x, float y, float lift) {
        View v = erase.drawingImageView;
        Bitmap b = erase.bitmapMaster;
        // The fit scale is the smaller of the two axis ratios. For example, a 400 by 300 view
        // gives min(4, 5) = 4 with margins 0 and 30, so pixel (20, 30) lands at (82, 152); the 0.5
        // aims at the pixel's centre.
        float zoom = Math.min(v.getWidth() / (float) b.getWidth(), v.getHeight() / (float) b.getHeight());
        return new float[]{(v.getWidth() - b.getWidth() * zoom) / 2 + (x + 0.5f) * zoom,
                (v.getHeight() - b.getHeight() * zoom) / 2 + (y + 0.5f) * zoom + lift};
    }

    /** A touch event with one pointer per (x, y) pair. */
    static MotionEvent event(int action, float... xy) {
        // Pointer ids run 0..n-1 in argument order, and every pointer is a finger with pressure
        // and size 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the source is marked as a touchscreen.
        return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** One finger down on the first point, through the others, up on the last. */
    private static void stroke(View view, float[]... points) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, points[0]));
        for (int i = 1; i < points.length; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, points[i]));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, points[points.length - 1]));
    }

    /** Two fingers from the first pair of points through the others, as a pinch. */
    private static void pinch(View view, float[]... steps) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, steps[0][0], steps[0][1]));
        // Pointer index 1 in the action's index bits marks the second finger going down; this
        // event carries both points.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), steps[0]));
        for (int i = 1; i < steps.length; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, steps[i]));
        }
        float[] last = steps[steps.length - 1];
        // The second finger lifts first, carrying both points, and then the first finger lifts
        // alone.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), last));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, last[0], last[1]));
    }

    /** Area erase at bitmap pixel (x, y); the fill runs after two short delays. */
    private static void areaErase(EraseCropActivity erase, int x, int y) {
        // No lift is used here, whereas the brush and lasso tests add erase.OFFSET; 300 ms covers
        // both delays of the fill.
        stroke(erase.drawingImageView, at(erase, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static List<ShadowPath.Point> lastPathPoints(EraseCropActivity erase) {
        ShadowLegacyCanvas canvas = Shadow.extract(erase.canvasMaster);
        // Takes the last entry in the shadow canvas's path-and-paint history, which is the newest
        // path drawn on canvasMaster.
        return ((ShadowPath) Shadow.extract(canvas.getDrawnPath(canvas.getPathPaintHistoryCount() - 1))).getPoints();
    }

    private static Paint lastPathPaint(EraseCropActivity erase) {
        ShadowLegacyCanvas canvas = Shadow.extract(erase.canvasMaster);
        return canvas.getDrawnPathPaint(canvas.getPathPaintHistoryCount() - 1);
    }

    private static void assertPoint(ShadowPath.Point point, int x, int y) {
        // Allows 1 px for rounding through the fit scale.
        assertEquals(x, point.getX(), 1);
        assertEquals(y, point.getY(), 1);
    }

    @Test
    public void eraseBrushClearsTheBitmapPixelsUnderTheBrush() {
        EraseCropActivity erase = open(picture(), true);
        // The touches are in view coordinates and raised by OFFSET, yet the recorded points come
        // back in bitmap pixels, so the brush takes out both the lift and the fit.
        stroke(erase.drawingImageView, at(erase, 20, 30, erase.OFFSET), at(erase, 40, 30, erase.OFFSET),
                at(erase, 60, 40, erase.OFFSET));
        List<ShadowPath.Point> points = lastPathPoints(erase);
        assertPoint(points.get(0), 20, 30);
        assertPoint(points.get(points.size() - 1), 60, 40);
        Paint paint = lastPathPaint(erase);
        // A transparent colour with BlendMode.SRC replaces pixels instead of blending over them,
        // which clears them.
        assertEquals(Color.TRANSPARENT, paint.getColor());
        assertEquals(BlendMode.SRC, paint.getBlendMode());
        // The stroke width is BRUSH_SIZE divided by the current zoom and truncated; for example,
        // 40 at zoom 3 gives 13.
        assertEquals((int) (erase.BRUSH_SIZE / erase.drawingImageView.getCurrentZoom()), paint.getStrokeWidth(), 0);
        assertTrue(erase.undobtn.isEnabled());
    }

    @Test
    public void lassoKeepsWhatTheTracedPathEncloses() {
        EraseCropActivity erase = open(picture(), true);
        // The crop button puts the eraser into lasso mode.
        erase.cropbtn.performClick();
        // A second finger turns a started stroke into zoom: the next lasso holds none of it.
        View view = erase.drawingImageView;
        float[] a = at(erase, 60, 10, erase.OFFSET), b = at(erase, 90, 50, erase.OFFSET);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, a));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, b));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), b[0], b[1], a[0], a[1]));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), b[0], b[1], a[0], a[1]));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, b));
        stroke(erase.drawingImageView, at(erase, 10, 10, erase.OFFSET), at(erase, 40, 10, erase.OFFSET),
                at(erase, 40, 40, erase.OFFSET), at(erase, 10, 40, erase.OFFSET));
        List<ShadowPath.Point> points = lastPathPoints(erase);
        // Exactly four points, the ones of the second stroke, so the aborted stroke added nothing
        // to this lasso.
        assertEquals(4, points.size());
        assertPoint(points.get(2), 40, 40);
        // The path is filled as the mask the picture is then drawn into (SRC_IN).
        assertEquals(Paint.Style.FILL, lastPathPaint(erase).getStyle());
        // The on-screen lasso line is emptied once the cut is drawn, and the cut can be undone.
        assertTrue(((ShadowPath) Shadow.extract(erase.brush.lassoLineDrawingPath)).getPoints().isEmpty());
        assertTrue(erase.undobtn.isEnabled());
    }

    @Test
    public void areaEraseClearsTheTouchedRegionWithinTheTolerance() {
        EraseCropActivity erase = open(picture(), true);
        erase.merasebtn.performClick();
        // The tap at (20, 40) is in the red half. The fill clears red and the near-red patch, and
        // leaves the dark-red patch and the blue half alone.
        areaErase(erase, 20, 40);
        Bitmap b = erase.bitmapMaster;
        assertEquals(Color.TRANSPARENT, b.getPixel(20, 40));
        assertEquals(Color.TRANSPARENT, b.getPixel(12, 12));
        assertEquals(DARK_RED, b.getPixel(32, 12));
        assertEquals(BLUE, b.getPixel(60, 20));
    }

    @Test
    public void undoAndRedoTakeBackAndRedoAnErase() {
        EraseCropActivity erase = open(picture(), true);
        erase.merasebtn.performClick();
        areaErase(erase, 60, 10);
        assertEquals(Color.TRANSPARENT, erase.bitmapMaster.getPixel(60, 10));
        erase.undobtn.performClick();
        assertEquals(BLUE, erase.bitmapMaster.getPixel(60, 10));
        // One erase and one undo empty the history, so undo is disabled; likewise redo after
        // redoing it.
        assertFalse(erase.undobtn.isEnabled());
        erase.redobtn.performClick();
        assertEquals(Color.TRANSPARENT, erase.bitmapMaster.getPixel(60, 10));
        assertFalse(erase.redobtn.isEnabled());
    }

    @Test
    public void resetBringsBackTheOriginalAndClearsTheHistory() {
        EraseCropActivity erase = open(picture(), true);
        erase.merasebtn.performClick();
        areaErase(erase, 60, 10);
        erase.resetbtn.performClick();
        // "Yes" is the dialog's negative button.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BLUE, erase.bitmapMaster.getPixel(60, 10));
        // Reset also clears the history: undo is disabled, and clicking it anyway leaves the
        // picture unchanged.
        assertFalse(erase.undobtn.isEnabled());
        erase.undobtn.performClick();
        assertEquals(BLUE, erase.bitmapMaster.getPixel(60, 10));
    }

    @Test
    public void doneSavesTheErasedPictureAndOpensEdit() {
        // Not sticker mode: Done saves to the crop-image name and opens EditActivity instead of
        // returning a result.
        EraseCropActivity erase = open(picture(), false);
        erase.merasebtn.performClick();
        areaErase(erase, 60, 10);
        erase.donebtn.performClick();
        assertTrue(TestHost.idleUntil(erase::isFinishing));
        Bitmap saved = new MyUtils(mApp).loadBitmapFromInternalStorage(mApp.getString(R.string.text_cropImage));
        // Only alpha is compared, so the test does not rely on the colour bits a cleared pixel
        // keeps after the round trip through storage.
        assertEquals(0, Color.alpha(saved.getPixel(60, 10)));
        assertEquals(RED, saved.getPixel(20, 10));
        assertEquals(EditActivity.class.getName(), shadowOf(erase).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moveModeDragsThePicture() {
        EraseCropActivity erase = open(picture(), true);
        erase.movebtn.performClick();
        View v = erase.drawingImageView;
        // In move mode the view follows the finger: a drag from (50, 50) to (80, 90) translates it
        // by (30, 40).
        stroke(v, new float[]{50, 50}, new float[]{80, 90});
        assertEquals(30, v.getTranslationX(), 0.5);
        assertEquals(40, v.getTranslationY(), 0.5);
        // Back in erase mode the picture stays where it was moved.
        erase.erasebtn.performClick();
        // Switching back to erase mode does not reset the translation.
        assertEquals(30, v.getTranslationX(), 0.5);
    }

    @Test
    public void stickerInEditIsDraggedScaledAndTurned() {
        new MyUtils(mApp).saveImageToInternalStorage(picture(), mApp.getString(R.string.text_cropImage));
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        // As a tapped sticker art is added (addSticker halves it); the art is large enough that
        // its middle lies outside the 60 px corner controls.
        edit.addSticker(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        ViewGroup stickers = edit.findViewById(R.id.fl_sticker);
        shadowOf(Looper.getMainLooper()).idle();
        NewStickerView sticker = (NewStickerView) stickers.getChildAt(0);
        // The sticker's centre in fl_sticker's coordinates, which is where a touch selects the
        // sticker rather than a corner control.
        float cx = sticker.getLeft() + sticker.getWidth() / 2f, cy = sticker.getTop() + sticker.getHeight() / 2f;

        // Touches are sent to the parent fl_sticker. A drag of (30, 20) moves the sticker under
        // the finger by the same amount and shows the sticker bar.
        stroke(stickers, new float[]{cx, cy}, new float[]{cx + 10, cy + 5}, new float[]{cx + 30, cy + 20});
        assertEquals(30, sticker.getTranslationX(), 1);
        assertEquals(20, sticker.getTranslationY(), 1);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.ll_stickerbar).getVisibility());

        // The fingers' span turns a quarter turn clockwise and doubles about the same midpoint.
        cx += 30;
        cy += 20;
        float[][] steps = new float[5][];
        for (int i = 0; i < steps.length; i++) {
            // Step i turns the finger pair by i eighths of a half turn and grows its half span
            // from 20 toward 40. Step 0 puts the fingers at cx∓20 on one row, and step 4 puts them
            // at cy∓40 in one column, so the span goes from 40 to 80.
            double angle = Math.PI / 2 * i / (steps.length - 1), half = 20 * (1 + i / (steps.length - 1.0));
            float dx = (float) (half * Math.cos(angle)), dy = (float) (half * Math.sin(angle));
            steps[i] = new float[]{cx - dx, cy - dy, cx + dx, cy + dy};
        }
        pinch(stickers, steps);
        assertEquals(2, sticker.getScaleX(), 0.05);
        assertEquals(90, sticker.getRotation(), 1);
        // The sticker's own centre, mapped through its transform matrix, must land on the pinch
        // midpoint within 2 px, so the scale and turn pivot on the fingers.
        float[] centre = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.getMatrix().mapPoints(centre);
        assertEquals(cx, sticker.getLeft() + centre[0], 2);
        assertEquals(cy, sticker.getTop() + centre[1], 2);
    }

    @Test
    public void floodFillReachesTheEdgesOnlyThroughConnectedPixelsAndFollowsTheTolerance() {
        EraseCropActivity erase = open(picture(), true);
        erase.merasebtn.performClick();
        areaErase(erase, 20, 40);
        Bitmap b = erase.bitmapMaster;
        // The four corners of the red half are reached through connected red. The near-red patch
        // is cleared as well, since it lies within the default tolerance.
        for (int[] p : new int[][]{{0, 0}, {0, 59}, {49, 0}, {49, 59}, {12, 12}}) {
            assertEquals(Color.TRANSPARENT, b.getPixel(p[0], p[1]));
        }
        // A lower tolerance re-runs the fill on the original pixels: near-red no longer matches.
        SeekBar tolerance = erase.thresholdseekbar;
        tolerance.setProgress(10);
        // The listener's onStopTrackingTouch is called directly, as at the end of a drag; the
        // re-run fill is delayed like a tap, hence the idle.
        shadowOf(tolerance).getOnSeekBarChangeListener().onStopTrackingTouch(tolerance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(NEAR_RED, b.getPixel(12, 12));
        assertEquals(Color.TRANSPARENT, b.getPixel(20, 40));
        // The blue region runs to the right edge; the red island inside it is not reached.
        areaErase(erase, 60, 10);
        assertEquals(Color.TRANSPARENT, b.getPixel(99, 0));
        assertEquals(Color.TRANSPARENT, b.getPixel(99, 59));
        assertEquals(RED, b.getPixel(72, 32));
        // A touch on a cleared pixel records no edit, so one undo takes back the blue fill.
        areaErase(erase, 20, 40);
        erase.undobtn.performClick();
        assertEquals(BLUE, b.getPixel(99, 0));
        assertEquals(Color.TRANSPARENT, b.getPixel(20, 40));
    }

    @Test
    public void undoKeepsOnlyTheLastTenEdits() {
        // Eleven stripes, each 10 px wide, with grey rising by 0x20 per stripe (x 0..9 is 0x10, x
        // 10..19 is 0x30), so each tap at a stripe's middle erases one stripe.
        Bitmap stripes = Bitmap.createBitmap(110, 60, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 110; x++) {
            int grey = 0x10 + 0x20 * (x / 10);
            for (int y = 0; y < 60; y++) {
                stripes.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
        EraseCropActivity erase = open(stripes, true);
        erase.merasebtn.performClick();
        for (int k = 0; k < 11; k++) {
            areaErase(erase, 10 * k + 5, 30);
        }
        // Eleven erases followed by eleven undos. Only the last ten come back, so the first stripe
        // stays cleared and undo ends disabled.
        for (int k = 0; k < 11; k++) {
            erase.undobtn.performClick();
        }
        assertFalse(erase.undobtn.isEnabled());
        assertEquals(Color.TRANSPARENT, erase.bitmapMaster.getPixel(5, 30));
        for (int k = 1; k < 11; k++) {
            assertEquals(stripes.getPixel(10 * k + 5, 30), erase.bitmapMaster.getPixel(10 * k + 5, 30));
        }
    }

    @Test
    public void zoomedPictureStillErasesThePixelUnderTheFinger() {
        EraseCropActivity erase = open(picture(), true);
        erase.merasebtn.performClick();
        float[] focus = at(erase, 25, 30, 0);
        // The screen distance between neighbouring pixel centres equals the fit scale.
        float zoom = at(erase, 1, 0, 0)[0] - at(erase, 0, 0, 0)[0];
        // Fingers spreading from 40 to 80 px apart about the focus double the zoom, with the focus
        // held still.
        pinch(erase.drawingImageView, new float[]{focus[0] - 20, focus[1], focus[0] + 20, focus[1]},
                new float[]{focus[0] - 40, focus[1], focus[0] + 40, focus[1]});
        assertEquals(2 * zoom, erase.drawingImageView.getCurrentZoom(), 0.01);
        // Pixel (32, 12) of the dark-red patch is now 7 and -18 pixels, at twice the zoom, away.
        stroke(erase.drawingImageView, new float[]{focus[0] + 7 * 2 * zoom, focus[1] - 18 * 2 * zoom});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Color.TRANSPARENT, erase.bitmapMaster.getPixel(32, 12));
        // Pixel (20, 40) stays red, because the fill started on dark red and red lies outside its
        // tolerance.
        assertEquals(RED, erase.bitmapMaster.getPixel(20, 40));
    }

    @Test
    public void turnsAreMeasuredClockwiseAndWrappedAcrossTheHalfTurn() {
        // Angles are signed from the first vector to the second. With y pointing down, (1, 0) to
        // (0, 1) is +90, a clockwise turn on screen.
        assertEquals(90, Vector2D.getAngle(new Vector2D(1, 0), new Vector2D(0, 1)), 0.01);
        assertEquals(-90, Vector2D.getAngle(new Vector2D(0, 1), new Vector2D(1, 0)), 0.01);
        // From (-100, 10) to (-100, -10) the raw difference is about -348.6 degrees; the view
        // turns by the short way, +11.4.
        View view = new View(mApp);
        view.layout(0, 0, 200, 200);
        // MultiTouchListener is attached to a bare 200 by 200 view to check the gesture maths
        // apart from any sticker.
        view.setOnTouchListener(new MultiTouchListener());
        pinch(view, new float[]{150, 95, 50, 105}, new float[]{150, 105, 50, 95});
        assertEquals(11.42, view.getRotation(), 0.05);
        // Both spans are sqrt(100² + 10²) long, so the scale stays 1.
        assertEquals(1, view.getScaleX(), 0.001);
    }
}
