/*
 * Robolectric tests that walk the photo screens one activity at a time: each test builds an
 * activity from the intent the previous screen started, feeds it picker or camera results, then
 * checks the next intent, the stored bitmap or the views. The static helpers write real image
 * files with ImageIO, synthesize touch gestures, read bitmaps MyUtils stored under a
 * string-resource key, and pull launched intents off the shadow activity. Read permission is
 * granted on the application shadow before each gallery tap, and camera permission is granted
 * before its result is delivered. setUp must run first so mApp is set.
 */
package com.telrania.waterCity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.waterCity.utils.MyUtils;
import com.telrania.waterCity.view.NewStickerView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The photo flow: Main, Preview (gallery, camera), FreeCrop, EraseCrop, Edit; Collage; Final. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {

    /**
     * The Robolectric application, set per test in setUp and used as context for files, strings
     * and permissions.
     */
    private Application mApp;

    @Before
    public void setUp() {
        TestHost.setUp();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** A real image file (png or jpg by its extension), or a text file for any other name. */
    static File photo(Context context, String name, int width, int height) throws IOException {
        // Files go in the app's cache dir and reach the activities as file Uris.
        File file = new File(context.getCacheDir(), name);
        // A name without a dot yields the whole name as format, so it takes the text branch.
        String format = name.substring(name.lastIndexOf('.') + 1);
        if (format.equals("png") || format.equals("jpg")) {
            // Black, with a white left half, so a flip or a turn shows in the pixels.
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            // With an odd width the filled half is one pixel narrower, since width / 2 rounds
            // down.
            image.getGraphics().fillRect(0, 0, width / 2, height);
            // ImageIO picks its writer by the format name, so both "png" and "jpg" are written as
            // real images.
            ImageIO.write(image, format, file);
        } else {
            // Any other extension gets text bytes, a file that does not decode as an image, used
            // to check that such picks are dropped.
            Files.write(file.toPath(), "not an image".getBytes());
        }
        return file;
    }

    static void touch(View view, int action, float x, float y) {
        // The coordinates are in the view's own frame, since the event is dispatched straight to
        // the view; downTime and metaState are 0.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch has returned.
        event.recycle();
    }

    /** Traces a closed loop well inside the view, as a finger would. */
    static void trace(View view) {
        // The view must be laid out first: with width and height 0 every point collapses to the
        // origin and no loop is traced.
        float w = view.getWidth(), h = view.getHeight();
        touch(view, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.3f);
        touch(view, MotionEvent.ACTION_MOVE, w * 0.7f, h * 0.3f);
        touch(view, MotionEvent.ACTION_MOVE, w * 0.7f, h * 0.7f);
        touch(view, MotionEvent.ACTION_MOVE, w * 0.3f, h * 0.7f);
        // UP lands on the last corner; no move goes back to the first one.
        touch(view, MotionEvent.ACTION_UP, w * 0.3f, h * 0.7f);
    }

    static Bitmap stored(Context context, int name) {
        // The key is the string value of the resource, the same key the activities save under.
        return new MyUtils(context).loadBitmapFromInternalStorage(context.getString(name));
    }

    /** The next activity started for a result, taken off both of the host's lists. */
    static IntentForResult next(Activity activity) {
        // Robolectric records a started-for-result intent on both lists; removing it from the
        // plain list too keeps a later getNextStartedActivity from returning it again.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The picker the activity started: the system's own, for images. */
    static IntentForResult picker(Activity activity, boolean multi) {
        IntentForResult pick = next(activity);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The default is the opposite of multi, so a missing extra fails the check in either mode.
        assertEquals(multi, pick.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, !multi));
        return pick;
    }

    /** The picker's answer carrying the given files, as the system picker hands them back. */
    static Intent picked(File... files) {
        // A single file travels as the data Uri, several as ClipData items; the code under test
        // sees both shapes.
        if (files.length == 1) {
            return new Intent().setData(Uri.fromFile(files[0]));
        }
        // The first file seeds the clip and the loop appends the rest, so their order is kept,
        // which the collage test relies on.
        ClipData clip = ClipData.newRawUri("picked", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        return data;
    }

    /**
     * The extra's key is the string value of text_collagemode; the collage test expects true to
     * open a multi-pick picker.
     */
    private PreviewActivity preview(boolean collage) {
        return Robolectric.buildActivity(PreviewActivity.class, new Intent(mApp, PreviewActivity.class)
                .putExtra(mApp.getString(R.string.text_collagemode), collage)).setup().get();
    }

    @Test
    public void startPickFromGalleryCropEraseAndEdit() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_start).performClick();
        Intent toPreview = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), toPreview.getComponent().getClassName());
        // The default true makes a missing extra fail, so the check proves Start passes false.
        assertFalse(toPreview.getBooleanExtra(mApp.getString(R.string.text_collagemode), true));

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup().get();
        // Read permission is granted before the tap, so the picker itself is expected to start.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        preview.findViewById(R.id.btn_gallery_preview).performClick();
        IntentForResult pick = picker(preview, false);
        // A 600×400 jpg, a 3:2 landscape shape.
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, picked(photo(mApp, "beach.jpg", 600, 400)));
        Intent toCrop = shadowOf(preview).getNextStartedActivity();
        assertEquals(FreeCropActivity.class.getName(), toCrop.getComponent().getClassName());
        // Preview finishes once it hands off to the crop screen.
        assertTrue(preview.isFinishing());
        // Resized to the screen width, keeping the 3:2 shape.
        Bitmap crop = stored(mApp, R.string.text_cropImage);
        // Only the width is checked: the stored bitmap is scaled to the screen width, with height
        // following the 3:2 shape.
        assertEquals(mApp.getResources().getDisplayMetrics().widthPixels, crop.getWidth());

        FreeCropActivity freeCrop = Robolectric.buildActivity(FreeCropActivity.class, toCrop).setup().get();
        View cropView = freeCrop.findViewById(R.id.free_crop_view);
        // The trace needs a laid-out view, so the test waits for a non-zero width.
        assertTrue(TestHost.idleUntil(() -> cropView.getWidth() > 0));
        // Crop before any trace only asks for one.
        freeCrop.findViewById(R.id.btn_crop_freecrop).performClick();
        assertEquals("Please Crop the Image...", ShadowToast.getTextOfLatestToast());
        // Peek leaves the queue untouched, so the real launch below is still the next one.
        assertNull(shadowOf(freeCrop).peekNextStartedActivity());
        trace(cropView);
        freeCrop.findViewById(R.id.btn_crop_freecrop).performClick();
        Intent toErase = shadowOf(freeCrop).getNextStartedActivity();
        assertEquals(EraseCropActivity.class.getName(), toErase.getComponent().getClassName());
        // No sticker-mode extra marks the plain erase path, unlike the collage one.
        assertFalse(toErase.hasExtra(mApp.getString(R.string.text_erase_sticker_mode)));
        assertTrue(freeCrop.isFinishing());
        // After the crop, the bitmap stored under the same key is as wide as the crop view.
        assertEquals(cropView.getWidth(), stored(mApp, R.string.text_cropImage).getWidth());

        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, toErase).setup().get();
        erase.findViewById(R.id.donebtn).performClick();
        // Done starts Edit only after work posted to the looper, so the test polls for it.
        assertTrue(TestHost.idleUntil(() -> shadowOf(erase).peekNextStartedActivity() != null));
        Intent toEdit = shadowOf(erase).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), toEdit.getComponent().getClassName());

        EditActivity edit = Robolectric.buildActivity(EditActivity.class, toEdit).setup().get();
        assertNotNull(((android.widget.ImageView) edit.findViewById(R.id.iv_main_image)).getDrawable());
    }

    @Test
    public void cameraShotAsksPermissionThenGoesToCrop() throws Exception {
        // A camera activity is registered so the capture intent resolves on the package manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Shoot";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        PreviewActivity preview = preview(false);
        preview.findViewById(R.id.btn_camera_preview).performClick();
        // Without the permission, the first tap asks for CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);
        // Clears what the host recorded; no started-for-result activity may remain before the
        // grant.
        next(preview);
        assertNull(shadowOf(preview).peekNextStartedActivityForResult());

        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
        // Delivers the grant as the system would, with request code 1.
        preview.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        IntentForResult shot = next(preview);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(1, shot.requestCode);
        // The camera writes the photo where EXTRA_OUTPUT points: the file the FileProvider Uri names.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.telrania.waterCity.provider", output.getAuthority());
        // The Uri's last segment names a file in the app's external Pictures dir; its existence
        // shows the activity created it before the launch.
        File target = new File(preview.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(target.exists());
        // Overwrites the target with a 400×800 portrait image, standing in for the camera's own
        // write.
        Files.copy(photo(mApp, "shot.jpg", 400, 800).toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

        // The camera result carries no data; the photo is only in the file.
        shadowOf(preview).receiveResult(shot.intent, Activity.RESULT_OK, null);
        Intent toCrop = shadowOf(preview).getNextStartedActivity();
        assertEquals(FreeCropActivity.class.getName(), toCrop.getComponent().getClassName());
        assertNull(shadowOf(preview).peekNextStartedActivity());
        // The 1:2 portrait shot is scaled to the screen height, within 1 pixel for rounding.
        assertEquals(mApp.getResources().getDisplayMetrics().heightPixels, stored(mApp, R.string.text_cropImage).getHeight(), 1);
    }

    @Test
    public void nonImagePicksAreDropped() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PreviewActivity single = preview(false);
        single.findViewById(R.id.btn_gallery_preview).performClick();
        IntentForResult pick = picker(single, false);
        // Only a text file is picked, so nothing is launched and Preview stays open.
        shadowOf(single).receiveResult(pick.intent, Activity.RESULT_OK, picked(photo(mApp, "notes.txt", 0, 0)));
        assertNull(shadowOf(single).peekNextStartedActivity());
        assertFalse(single.isFinishing());
        // A cancelled pick changes nothing either.
        shadowOf(single).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(single).peekNextStartedActivity());
    }

    @Test
    public void collageTakesThePicksAsMovablePhotosAddsMoreAndColoursBorders() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PreviewActivity preview = preview(true);
        preview.findViewById(R.id.btn_gallery_preview).performClick();
        IntentForResult pick = picker(preview, true);
        // The gif name gets text content, so of the four picks only the three real images survive.
        File a = photo(mApp, "a.jpg", 300, 200), b = photo(mApp, "b.png", 200, 300), c = photo(mApp, "c.jpg", 100, 100);
        shadowOf(preview).receiveResult(pick.intent, Activity.RESULT_OK, picked(a, photo(mApp, "d.gif", 0, 0), b, c));
        Intent toCollage = shadowOf(preview).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), toCollage.getComponent().getClassName());
        ArrayList<String> paths = toCollage.getStringArrayListExtra("paths");
        assertEquals(3, paths.size());
        // The paths keep the pick order with the dropped file left out.
        assertTrue(paths.get(0).endsWith("a.jpg") && paths.get(1).endsWith("b.png") && paths.get(2).endsWith("c.jpg"));

        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, toCollage).setup().get();
        ViewGroup photos = collage.findViewById(R.id.fl_collage);
        // One movable photo view per path.
        assertEquals(3, photos.getChildCount());
        NewStickerView first = (NewStickerView) photos.getChildAt(0);
        // The centre comes from the layout params, in the view's own coordinates.
        float middleX = first.getLayoutParams().width / 2f, middleY = first.getLayoutParams().height / 2f;
        touch(first, MotionEvent.ACTION_DOWN, middleX, middleY);
        touch(first, MotionEvent.ACTION_MOVE, middleX + 40, middleY + 25);
        touch(first, MotionEvent.ACTION_UP, middleX + 40, middleY + 25);
        // A drag of (40, 25) moves the photo by the same translation, within half a pixel.
        assertEquals(40f, first.getTranslationX(), 0.5f);
        assertEquals(25f, first.getTranslationY(), 0.5f);
        // Touching a photo selects it and shows the sticker bar.
        assertEquals(View.VISIBLE, collage.findViewById(R.id.ll_stickerbar).getVisibility());

        // Border colour: the touched photo is drawn with the colour picked from the list.
        collage.findViewById(R.id.ll_border).performClick();
        RecyclerView colours = collage.findViewById(R.id.rv_sticker_color);
        // Waits for more than three colour rows so the holder at position 2 exists.
        TestHost.idleUntil(() -> colours.getChildCount() > 3);
        // The colour at position 2 is expected to be yellow.
        colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_cimg).performClick();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        first.draw(canvas);
        // The last rect drawn is the border, so its paint carries the chosen colour.
        assertEquals(ContextCompat.getColor(mApp, R.color.color_03_Yellow),
                shadowOf(canvas).getLastDrawnRect().paint.getColor());

        // Erase on a collage photo comes back as a sticker-mode result.
        collage.findViewById(R.id.ll_sticker_erase).performClick();
        IntentForResult toErase = next(collage);
        // From a collage, erase is started for a result with sticker mode set to true.
        assertTrue(toErase.intent.getBooleanExtra(mApp.getString(R.string.text_erase_sticker_mode), false));

        // More photos from the gallery: at most 4 a time.
        collage.findViewById(R.id.ll_gallery).performClick();
        IntentForResult more = picker(collage, true);
        shadowOf(collage).receiveResult(more.intent, Activity.RESULT_OK, picked(a, b, c, a, b));
        // Five picks add only four photos, the cap per pick: 3 + 4 = 7.
        assertEquals(7, photos.getChildCount());
    }

    @Test
    public void finalShowsTheImageAndSharesItsGalleryCopy() {
        // Collage's Save to here is run with its text stickers (TextStickerTest).
        new MyUtils(mApp).saveImageToInternalStorage(Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888), "myImage");
        // The host's part: the media store takes the gallery copy under the next row id.
        Uri gallery = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream galleryCopy = new ByteArrayOutputStream();
        // Bytes written to that Uri collect in galleryCopy, so the test can see the gallery copy.
        shadowOf(mApp.getContentResolver()).registerOutputStream(gallery, galleryCopy);
        FinalActivity done = Robolectric.buildActivity(FinalActivity.class).setup().get();
        // The drawable is 50 wide, matching the saved 50×40 bitmap.
        assertEquals(50, ((android.widget.ImageView) done.findViewById(R.id.iv_final)).getDrawable().getIntrinsicWidth());
        // The gallery copy is written during setup, before any tap.
        assertTrue(galleryCopy.size() > 0);
        done.findViewById(R.id.btn_share_final).performClick();
        // Share wraps an ACTION_SEND in a chooser, with the gallery Uri as its stream.
        Intent chooser = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(gallery, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
