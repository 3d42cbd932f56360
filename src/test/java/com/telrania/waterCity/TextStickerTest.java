/*
 * Drives the text-sticker tools of two screens through Robolectric, running every test once per
 * screen. setUp feeds each screen a photo the way it expects one, builds the activity and finds
 * its TextStickerView. The tests add stickers through the text dialog, then touch the view and
 * press the tool buttons. They check the sticker's own getters, private TextSticker fields read by
 * reflection, and the calls a ShadowCanvas recorded while the view was drawn. The static helpers
 * take the activity or view as an argument instead of using the test's fields.
 */
package com.telrania.waterCity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.telrania.waterCity.TextSticker.FontProvider;
import com.telrania.waterCity.TextSticker.TextSticker;
import com.telrania.waterCity.TextSticker.TextStickerView;
import com.telrania.waterCity.utils.MyUtils;
import com.telrania.waterCity.view.NewStickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The text sticker jobs, run the same way in Edit2 and in Collage, which share this code. The
 * legacy canvas, Robolectric's default, is asked what was drawn.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TextStickerTest {

    /**
     * "{0}" labels each run with its screen name, so a failure shows which screen broke.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Edit2"}, {"Collage"}});
    }

    /**
     * Set once from the parameter; it chooses how setUp supplies the photo and which colour, save
     * button and next activity the tests expect.
     */
    private final boolean edit2;
    private Activity activity;
    private TextStickerView view;

    public TextStickerTest(String screen) {
        edit2 = screen.equals("Edit2");
    }

    @Before
    public void setUp() throws IOException {
        // Runs before the activity is built, so the server, Picasso's provider and the reported
        // OpenGL ES version are ready when the screen starts.
        TestHost.setUp();
        Context app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        if (edit2) {
            // Edit2 reads its photo from internal storage, under the name held in
            // R.string.text_myImage.
            new MyUtils(app).saveImageToInternalStorage(photo, app.getString(R.string.text_myImage));
            activity = Robolectric.buildActivity(Edit2Activity.class).setup().get();
        } else {
            // Collage takes file paths instead, so the photo is written as a PNG to the cache and
            // passed in the "paths" extra.
            File file = new File(app.getCacheDir(), "photo.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Intent intent = new Intent(app, CollageActivity.class)
                    .putStringArrayListExtra("paths", new ArrayList<>(Arrays.asList(file.getPath())));
            activity = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        }
        // Both screens' layouts use the tsv_edit id, so the same tests reach the sticker view on
        // either one.
        view = activity.findViewById(R.id.tsv_edit);
    }

    /** Adds a text sticker through the text tab's dialog and returns it. */
    static TextSticker addText(Activity activity, String text) {
        // The text tab opens the dialog; the latest dialog is taken to be that one.
        activity.findViewById(R.id.ll_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText(text);
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Idling runs the main-looper work queued by the OK press, so the sticker exists before it
        // is read back.
        ShadowLooper.idleMainLooper();
        TextStickerView view = activity.findViewById(R.id.tsv_edit);
        // The newly added sticker is the view's current one.
        return (TextSticker) view.getCurrentSticker();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; a gesture is built from separate calls, one per
        // action.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Draws the view as the save does and returns what the canvas recorded. */
    static ShadowCanvas draw(View view) {
        // The bitmap takes the view's size, so the view must already be laid out: a zero width or
        // height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** A private field of the current sticker: the legacy canvas keeps only a reset paint copy. */
    static Object field(View view, String name) {
        try {
            // getDeclaredField finds only fields declared in TextSticker itself, not in its
            // superclasses.
            Field field = TextSticker.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(((TextStickerView) view).getCurrentSticker());
        } catch (ReflectiveOperationException e) {
            // A missing field turns into a test failure rather than a checked exception in every
            // caller.
            throw new AssertionError(e);
        }
    }

    static Paint textPaint(View view) {
        return (Paint) field(view, "textPaint");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void addRefusesEmptyTextThenAddsTheTypedText() {
        click(R.id.ll_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertTrue(dialog.isShowing());
        assertNull(view.getCurrentSticker());
        ((EditText) dialog.findViewById(R.id.dialogEditText)).setText("Sunny day");
        dialog.findViewById(R.id.dialog_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("Sunny day", ((TextSticker) view.getCurrentSticker()).getText());
        assertEquals("Sunny day", draw(view).getDrawnTextEvent(0).text);
        int colour = ContextCompat.getColor(activity, edit2 ? R.color.color_black : R.color.white);
        assertEquals(colour, textPaint(view).getColor());
    }

    @Test
    public void doubleTapEditsTheText() {
        TextSticker sticker = addText(activity, "Sunny");
        PointF centre = sticker.getMappedCenterPoint();
        tap(view, centre.x, centre.y);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_text_layout).getVisibility());
        tap(view, centre.x, centre.y);
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText input = edit.findViewById(R.id.dialogEditText);
        assertEquals("Sunny", input.getText().toString());
        input.setText("Rainy");
        edit.findViewById(R.id.dialog_ok).performClick();
        // The edit dialog closes on OK without idling the looper, and the existing sticker takes
        // the new text in place.
        assertFalse(edit.isShowing());
        assertEquals("Rainy", sticker.getText());
    }

    @Test
    public void toolsSetColourFontStylesSizeShadowAndOpacity() {
        TextSticker sticker = addText(activity, "Sunny");
        PointF centre = sticker.getMappedCenterPoint();
        tap(view, centre.x, centre.y);
        // Row 2 of the colour list is the yellow swatch.
        MainActivityTest.row(activity.findViewById(R.id.rv_text_color), 2).findViewById(R.id.item_iv_color).performClick();
        assertEquals(ContextCompat.getColor(activity, R.color.color_03_Yellow), textPaint(view).getColor());

        MainActivityTest.row(activity.findViewById(R.id.rv_text_font), 1).findViewById(R.id.item_tv_font).performClick();
        // The expected family is the provider's second font name plus ".ttf", matching row 1 of
        // the font list.
        String font = new FontProvider(activity.getResources()).getFontNames().get(1) + ".ttf";
        assertEquals(font, shadowOf(textPaint(view).getTypeface()).getFontDescription().getFamilyName());

        click(R.id.iv_bold_text);
        click(R.id.iv_italic_text);
        click(R.id.iv_underline_text);
        Paint paint = textPaint(view);
        assertTrue(paint.isUnderlineText());
        // Italic is drawn as a skew of -0.25; pressing italic a second time below puts it back to
        // 0.
        assertEquals(-0.25f, paint.getTextSkewX(), 0f);
        // The legacy paint keeps no fake bold, so the toggle is read: the next press turns it off.
        assertEquals(false, field(view, "boldMode"));
        click(R.id.iv_italic_text);
        assertEquals(0f, textPaint(view).getTextSkewX(), 0f);

        ((SeekBar) activity.findViewById(R.id.sb_text_size)).setProgress(40);
        // The size bar's progress becomes the text size unchanged: 40 gives 40.
        assertEquals(40f, sticker.getTextsize(), 0f);
        ((SeekBar) activity.findViewById(R.id.sb_text_shadow)).setProgress(31);
        // The asserted pairs here and in the drag test fit value = progress / 8, truncated, and
        // progress = value × 8: 31 gives 3, 5 gives 40, 2 gives 16.
        assertEquals(3, sticker.getShadowValue());
        assertEquals(3f, shadowOf(textPaint(view)).getShadowRadius(), 0f);
        // The text shadow takes the text's own colour.
        assertEquals(textPaint(view).getColor(), shadowOf(textPaint(view)).getShadowColor());
        // The far end of the opacity bar gives full alpha.
        SeekBar opacity = activity.findViewById(R.id.sb_text_opacity);
        opacity.setProgress(opacity.getMax());
        assertEquals(255, textPaint(view).getAlpha());
    }

    @Test
    public void cornerIconsFlipZoomAndDelete() {
        TextSticker sticker = addText(activity, "Sunny");
        PointF centre = sticker.getMappedCenterPoint();
        float[] corners = sticker.getMappedBoundPoints();
        float[] values = new float[9];

        tap(view, corners[0], corners[1]);
        sticker.getMatrix().getValues(values);
        assertTrue(values[Matrix.MSCALE_X] < 0 && values[Matrix.MSCALE_Y] > 0);
        tap(view, corners[4], corners[5]);
        sticker.getMatrix().getValues(values);
        assertTrue(values[Matrix.MSCALE_X] < 0 && values[Matrix.MSCALE_Y] < 0);
        // Flipped in place: the corners, and so the icons, stay where they were.
        assertArrayEquals(corners, sticker.getMappedBoundPoints(), 0.01f);

        // Dragging the right-bottom icon twice as far from the centre doubles the size.
        touch(view, MotionEvent.ACTION_DOWN, corners[6], corners[7]);
        // The target is the corner reflected through itself away from the centre, twice the
        // corner's distance from the centre along the same line.
        touch(view, MotionEvent.ACTION_MOVE, 2 * corners[6] - centre.x, 2 * corners[7] - centre.y);
        touch(view, MotionEvent.ACTION_UP, 2 * corners[6] - centre.x, 2 * corners[7] - centre.y);
        float[] zoomed = sticker.getMappedBoundPoints();
        // The top edge, from the first to the second corner, doubles in length while the centre
        // stays put.
        assertEquals(2 * (corners[2] - corners[0]), zoomed[2] - zoomed[0], 0.01f);
        assertEquals(centre.x, sticker.getMappedCenterPoint().x, 0.01f);

        // The second corner's icon deletes the sticker: nothing current, no text drawn and the
        // text tools hidden.
        tap(view, zoomed[2], zoomed[3]);
        assertNull(view.getCurrentSticker());
        assertEquals(0, draw(view).getTextHistoryCount());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_text_layout).getVisibility());
    }

    @Test
    public void savedImageIsTakenWithoutBorderOrIcons() {
        addText(activity, "Sunny");
        // A selected sticker draws four line-paint calls, one per edge of its border.
        assertEquals(4, draw(view).getLinePaintHistoryCount());
        // Edit2 saves with its next button, Collage with its save button.
        click(edit2 ? R.id.ll_next : R.id.ib_save);
        ShadowCanvas saved = draw(view);
        assertEquals(0, saved.getLinePaintHistoryCount());
        assertFalse(saved.getDescription().contains("icon_"));
        assertEquals("Sunny", saved.getDrawnTextEvent(0).text);
        if (!edit2) {
            // Collage also hides the border of the first view in its collage frame.
            assertFalse(((NewStickerView) ((ViewGroup) activity.findViewById(R.id.fl_collage)).getChildAt(0)).getBorderVisibility());
        }
        // The save finishes after main-looper work, so the looper is idled for up to about 10 s
        // until the next activity has started.
        assertTrue(TestHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        String next = (edit2 ? BorderEffectActivity.class : FinalActivity.class).getName();
        assertEquals(next, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The saved image is read back under "myImage" and must be as wide as the edit area.
        Bitmap image = new MyUtils(activity).loadBitmapFromInternalStorage("myImage");
        assertNotNull(image);
        assertEquals(activity.findViewById(R.id.rl_main_edit).getWidth(), image.getWidth());
    }

    @Test
    public void tapAndDragSyncTheSeekBarsAndADragStaysInTheView() {
        TextSticker sticker = addText(activity, "Sunny");
        // Size and shadow are changed on the sticker directly; tapping it must copy them onto the
        // seek bars: 41 and 40.
        sticker.setShadow(5).setTextsize(41f);
        PointF centre = sticker.getMappedCenterPoint();
        tap(view, centre.x, centre.y);
        SeekBar size = activity.findViewById(R.id.sb_text_size);
        SeekBar shadow = activity.findViewById(R.id.sb_text_shadow);
        assertEquals(41, size.getProgress());
        assertEquals(40, shadow.getProgress());
        assertEquals(5, sticker.getShadowValue());

        sticker.setShadow(2).setTextsize(33f);
        // Moves the clock a second past the earlier tap, so this down is not paired with it as a
        // second tap, which would open the edit dialog.
        SystemClock.sleep(1000);
        touch(view, MotionEvent.ACTION_DOWN, centre.x, centre.y);
        // The drag goes ten view widths to the right, yet the centre stops at the view's right
        // edge and keeps its height.
        touch(view, MotionEvent.ACTION_MOVE, centre.x + 10 * view.getWidth(), centre.y);
        touch(view, MotionEvent.ACTION_UP, centre.x + 10 * view.getWidth(), centre.y);
        assertEquals(view.getWidth(), sticker.getMappedCenterPoint().x, 0.01f);
        assertEquals(centre.y, sticker.getMappedCenterPoint().y, 0.01f);
        // The drag copies the values set just before it onto the bars as well: 33 and 16.
        assertEquals(33, size.getProgress());
        assertEquals(16, shadow.getProgress());

        // A touch beside the sticker is left to the views below; the sticker stays current but
        // loses its border and icons.
        float[] corners = sticker.getMappedBoundPoints();
        long now = SystemClock.uptimeMillis();
        // The touch lands near the left edge, 40 px below the fourth corner; false means the view
        // did not consume it.
        assertFalse(view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, corners[7] + 40, 0)));
        assertEquals(sticker, view.getCurrentSticker());
        assertEquals(0, draw(view).getLinePaintHistoryCount());
    }

    @Test
    public void toolsWithoutATextStickerAskForOne() {
        click(R.id.iv_bold_text);
        assertEquals("please add text sticker", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        MainActivityTest.row(activity.findViewById(R.id.rv_text_font), 0).findViewById(R.id.item_tv_font).performClick();
        assertEquals("please add text sticker", ShadowToast.getTextOfLatestToast());
        ((SeekBar) activity.findViewById(R.id.sb_text_size)).setProgress(20);
        // Moving the size bar with no text sticker does not create one.
        assertNull(view.getCurrentSticker());
    }
}
