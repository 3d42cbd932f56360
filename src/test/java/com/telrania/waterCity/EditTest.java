/*
 * Drives EditActivity under Robolectric on a 320 by 320 picture that setUp stores under the
 * crop-image name before each editor is built. Tests tap tool rows and items of the shared
 * rv_frame list. They then read back several results: the drawable resources the frame views were
 * created from, the NewStickerView children of fl_sticker, and the pictures stored under the
 * paint, crop and my-image names. A screen the editor starts for a result is caught with next or
 * picker, built from the caught intent, driven, and its result handed back through receiveResult,
 * so each hop is checked from both sides. Photos, touches, traces and stored-image reads come from
 * static helpers shared with PhotoFlowTest.
 */
package com.telrania.waterCity;

import static com.telrania.waterCity.PhotoFlowTest.next;
import static com.telrania.waterCity.PhotoFlowTest.photo;
import static com.telrania.waterCity.PhotoFlowTest.picked;
import static com.telrania.waterCity.PhotoFlowTest.picker;
import static com.telrania.waterCity.PhotoFlowTest.stored;
import static com.telrania.waterCity.PhotoFlowTest.touch;
import static com.telrania.waterCity.PhotoFlowTest.trace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telrania.waterCity.utils.MyUtils;
import com.telrania.waterCity.view.NewStickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** EditActivity's tools, the sticker paint screen, and the Next/Save steps to FinalActivity. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /**
     * Host application, used for string names, resources and the internal-storage helper.
     */
    private Application mApp;
    /**
     * A fresh editor is built in setUp for each test, and every test drives this instance.
     */
    private EditActivity mEdit;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        mApp = RuntimeEnvironment.getApplication();
        // The picture is saved before EditActivity is built, so the editor starts with a stored
        // crop image to edit.
        Bitmap photo = BitmapFactory.decodeFile(photo(mApp, "crop.png", 320, 320).getPath());
        new MyUtils(mApp).saveImageToInternalStorage(photo, mApp.getString(R.string.text_cropImage));
        mEdit = Robolectric.buildActivity(EditActivity.class).setup().get();
    }

    /**
     * A row has no view holder until the list has laid it out, so this waits for position's holder
     * and then clicks the child with the given id inside it; the assertTrue fails the test if the
     * row never appears.
     */
    private static void clickItem(RecyclerView list, int position, int id) {
        assertTrue(TestHost.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
    }

    /**
     * Compares by resource id rather than pixels: the Robolectric shadow reports which R.drawable
     * the ImageView's current drawable was created from.
     */
    private int resId(int imageViewId) {
        Drawable drawable = ((ImageView) mEdit.findViewById(imageViewId)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * One rv_frame list serves frames, backgrounds and objects, and the tool row tapped just
     * before it decides what a tapped item does. Frame item 2 sets both the top art and the back
     * art to the third frame images, and choosing an item hides the list.
     */
    @Test
    public void framesBackgroundsAndStickersApplyTheTappedItem() {
        RecyclerView list = mEdit.findViewById(R.id.rv_frame);
        mEdit.findViewById(R.id.ll_frame).performClick();
        clickItem(list, 2, R.id.iv_frame);
        assertEquals(R.drawable.image_frame_top_03, resId(R.id.iv_frame_top));
        assertEquals(R.drawable.image_frame_back_03, resId(R.id.iv_frame_background));
        assertEquals(View.GONE, list.getVisibility());

        // A background goes behind the frame's back art, and a later frame keeps it.
        mEdit.findViewById(R.id.ll_background).performClick();
        // Background item 1 becomes the view background of iv_frame_background, while the image
        // drawable on that same view keeps the frame's back art, so the two layers share one view.
        clickItem(list, 1, R.id.iv_frame);
        View back = mEdit.findViewById(R.id.iv_frame_background);
        assertEquals(R.drawable.image_background_02, shadowOf(back.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.image_frame_back_03, resId(R.id.iv_frame_background));
        // Choosing a frame afterwards replaces only the image drawable (frame 01); the background
        // resource set earlier stays.
        mEdit.findViewById(R.id.ll_frame).performClick();
        clickItem(list, 0, R.id.iv_frame);
        assertEquals(R.drawable.image_background_02, shadowOf(back.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.image_frame_back_01, resId(R.id.iv_frame_background));

        // Objects item 0 adds exactly one sticker view to fl_sticker.
        mEdit.findViewById(R.id.ll_objects).performClick();
        clickItem(list, 0, R.id.iv_frame);
        ViewGroup stickers = mEdit.findViewById(R.id.fl_sticker);
        assertEquals(1, stickers.getChildCount());
        Bitmap art = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.image_sticker_01);
        // The sticker's bitmap is half the source art's width, using integer division; for
        // example, art 201 px wide gives a sticker 100 px wide.
        assertEquals(art.getWidth() / 2, ((NewStickerView) stickers.getChildAt(0)).getBitmap().getWidth());
    }

    /**
     * Native graphics mode is used because the test compares real pixels with sameAs on a mirrored
     * bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stickerBarErasesPaintsAndDeletes() {
        mEdit.findViewById(R.id.ll_objects).performClick();
        clickItem(mEdit.findViewById(R.id.rv_frame), 0, R.id.iv_frame);
        NewStickerView sticker = (NewStickerView) ((ViewGroup) mEdit.findViewById(R.id.fl_sticker)).getChildAt(0);
        // A touch on the sticker selects it and shows the sticker bar; the bar buttons below act
        // on this selected sticker.
        touch(sticker, MotionEvent.ACTION_DOWN, 40, 40);
        assertEquals(View.VISIBLE, mEdit.findViewById(R.id.ll_stickerbar).getVisibility());

        // Paint: the sticker goes out under the paint name and comes back painted.
        mEdit.findViewById(R.id.ll_sticker_paint).performClick();
        // The caught intent is used twice: once to build the paint screen and once to deliver its
        // result back to the editor.
        IntentForResult toPaint = next(mEdit);
        assertEquals(StickerPaintActivity.class.getName(), toPaint.intent.getComponent().getClassName());
        // The sticker reaches the paint screen through storage: the image stored under the paint
        // name has the sticker's width.
        assertEquals(sticker.getBitmap().getWidth(), stored(mApp, R.string.text_paintImage).getWidth());
        StickerPaintActivity paint = Robolectric.buildActivity(StickerPaintActivity.class, toPaint.intent).setup().get();
        // Picks the fourth colour, then draws one stroke (down, move, up) across the paint canvas.
        clickItem(paint.findViewById(R.id.rv_paint_color), 3, R.id.item_cimg);
        View canvas = paint.findViewById(R.id.iv_paint);
        touch(canvas, MotionEvent.ACTION_DOWN, 10, 10);
        touch(canvas, MotionEvent.ACTION_MOVE, 60, 60);
        touch(canvas, MotionEvent.ACTION_UP, 60, 60);
        paint.findViewById(R.id.btn_done_paint).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(paint).getResultCode());
        assertTrue(paint.isFinishing());
        Bitmap before = sticker.getBitmap();
        // Replaying RESULT_OK into the editor gives the sticker a new bitmap object of the same
        // width.
        shadowOf(mEdit).receiveResult(toPaint.intent, Activity.RESULT_OK, null);
        assertNotSame(before, sticker.getBitmap());
        assertEquals(before.getWidth(), sticker.getBitmap().getWidth());

        // Flip, then Paint again: the paint screen gets the picture as shown, stroke mirrored.
        Bitmap painted = sticker.getBitmap();
        mEdit.findViewById(R.id.ll_sticker_flip).performClick();
        mEdit.findViewById(R.id.ll_sticker_paint).performClick();
        next(mEdit);
        // A scale of -1 on x mirrors the picture horizontally, and createBitmap returns it at the
        // same size. The assertFalse checks that the painted bitmap is not symmetric, because
        // otherwise the mirror comparison would pass even without a flip.
        Matrix mirror = new Matrix();
        mirror.setScale(-1, 1);
        Bitmap mirrored = Bitmap.createBitmap(painted, 0, 0, painted.getWidth(), painted.getHeight(), mirror, false);
        assertFalse(mirrored.sameAs(painted));
        assertTrue(mirrored.sameAs(stored(mApp, R.string.text_paintImage)));

        // Erase: EraseCrop in sticker mode returns its result here.
        mEdit.findViewById(R.id.ll_sticker_erase).performClick();
        IntentForResult toErase = next(mEdit);
        // Erase is opened with the sticker-mode flag set to true.
        assertTrue(toErase.intent.getBooleanExtra(mApp.getString(R.string.text_erase_sticker_mode), false));
        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, toErase.intent).setup().get();
        erase.findViewById(R.id.donebtn).performClick();
        assertTrue(TestHost.idleUntil(erase::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(erase).getResultCode());
        // In sticker mode, Done returns RESULT_OK and starts no activity, whereas full-picture
        // mode (EraseCropTest) opens EditActivity.
        assertNull(shadowOf(erase).peekNextStartedActivity());
        before = sticker.getBitmap();
        shadowOf(mEdit).receiveResult(toErase.intent, Activity.RESULT_OK, null);
        assertNotSame(before, sticker.getBitmap());

        // Delete removes the selected sticker view and hides the sticker bar.
        mEdit.findViewById(R.id.ll_sticker_delete).performClick();
        assertEquals(0, ((ViewGroup) mEdit.findViewById(R.id.fl_sticker)).getChildCount());
        assertEquals(View.GONE, mEdit.findViewById(R.id.ll_stickerbar).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void replacedPhotoIsCroppedInEditModeAndShown() throws Exception {
        // Gallery opens a picker. A 400 by 200 photo is handed back, and the editor then starts
        // FreeCropActivity with the edit-mode flag.
        mEdit.findViewById(R.id.ll_gallery).performClick();
        IntentForResult pick = picker(mEdit, false);
        shadowOf(mEdit).receiveResult(pick.intent, Activity.RESULT_OK, picked(photo(mApp, "new.jpg", 400, 200)));
        IntentForResult toCrop = next(mEdit);
        assertEquals(FreeCropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        assertTrue(toCrop.intent.getBooleanExtra(mApp.getString(R.string.text_editmode), false));

        FreeCropActivity crop = Robolectric.buildActivity(FreeCropActivity.class, toCrop.intent).setup().get();
        View cropView = crop.findViewById(R.id.free_crop_view);
        // Waits for a real layout before reading the crop view's layout params, which the flip and
        // turn then change.
        assertTrue(TestHost.idleUntil(() -> cropView.getWidth() > 0));
        int width = cropView.getLayoutParams().width, height = cropView.getLayoutParams().height;
        // Flip, then a clockwise turn: the white left half goes right, then to the bottom.
        crop.findViewById(R.id.btn_flip_freecrop).performClick();
        crop.findViewById(R.id.btn_rotate_freecrop).performClick();
        // After the quarter turn the landscape 400 by 200 picture is shown narrower and taller.
        assertTrue(cropView.getLayoutParams().width < width && cropView.getLayoutParams().height > height);
        // Reset drops the traced path: Crop then has nothing to cut.
        assertTrue(TestHost.idleUntil(() -> cropView.getWidth() == cropView.getLayoutParams().width));
        trace(cropView);
        crop.findViewById(R.id.btn_reset_freecrop).performClick();
        crop.findViewById(R.id.btn_crop_freecrop).performClick();
        assertFalse(crop.isFinishing());
        // A fresh trace lets the second Crop succeed. In edit mode it returns RESULT_OK, finishes
        // and starts nothing, because the result goes back to the editor.
        trace(cropView);
        crop.findViewById(R.id.btn_crop_freecrop).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
        assertNull(shadowOf(crop).peekNextStartedActivity());
        Bitmap cropped = stored(mApp, R.string.text_cropImage);
        // ORing with 0xFF000000 forces full alpha, so only the colour channels are compared. The
        // rows sampled at 2/5 and 3/5 of the height sit on either side of the middle: black above
        // and white below.
        assertEquals(Color.BLACK, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() * 2 / 5) | 0xFF000000);
        assertEquals(Color.WHITE, cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() * 3 / 5) | 0xFF000000);

        Drawable before = ((ImageView) mEdit.findViewById(R.id.iv_main_image)).getDrawable();
        // When the crop result is delivered, the editor shows a new main drawable whose height
        // equals the crop view's height.
        shadowOf(mEdit).receiveResult(toCrop.intent, Activity.RESULT_OK, null);
        Drawable after = ((ImageView) mEdit.findViewById(R.id.iv_main_image)).getDrawable();
        assertNotSame(before, after);
        assertEquals(cropView.getLayoutParams().height, after.getIntrinsicHeight());
    }

    @Test
    public void nextSavesForEdit2AndBorderEffectSaveOpensFinal() {
        // Next stores the composed picture under the my-image name, at the width of rl_main_edit,
        // and then starts Edit2Activity.
        mEdit.findViewById(R.id.ll_next).performClick();
        assertTrue(TestHost.idleUntil(() -> shadowOf(mEdit).peekNextStartedActivity() != null));
        assertEquals(Edit2Activity.class.getName(), shadowOf(mEdit).getNextStartedActivity().getComponent().getClassName());
        assertEquals(mEdit.findViewById(R.id.rl_main_edit).getWidth(), stored(mApp, R.string.text_myImage).getWidth());

        // Edit2's Next to BorderEffect is run with its text stickers (TextStickerTest).
        BorderEffectActivity border = Robolectric.buildActivity(BorderEffectActivity.class).setup().get();
        // BorderEffectActivity is built without an intent, on the my-image picture stored just
        // before. Its save button starts FinalActivity and finishes the screen.
        border.findViewById(R.id.ib_save_frames).performClick();
        assertTrue(TestHost.idleUntil(() -> shadowOf(border).peekNextStartedActivity() != null));
        assertEquals(FinalActivity.class.getName(), shadowOf(border).getNextStartedActivity().getComponent().getClassName());
        assertTrue(border.isFinishing());
    }
}
