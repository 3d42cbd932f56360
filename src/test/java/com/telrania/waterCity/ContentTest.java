/*
 * Drives the editing screens under Robolectric through their server content tabs. It checks what
 * the answers turn into: stickers and overlays added to the sticker layer, a collage background,
 * and border, bokeh and lighting images placed in their own layers. Each test starts a screen,
 * waits with TestHost.idleUntil until a fetched list holds two rows, taps a row, then waits with
 * settle until the picked image has loaded. It compares that image's width, which is how the tests
 * tell the server images apart. Other tests cover a late answer for an earlier tab, a failed
 * fetch, stored JSON with non-ASCII text, and tabs tapped with no network.
 */
package com.telrania.waterCity;

import static com.telrania.waterCity.MainActivityTest.loadedWidth;
import static com.telrania.waterCity.MainActivityTest.row;
import static com.telrania.waterCity.MainActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telrania.waterCity.utils.MyApplication;
import com.telrania.waterCity.utils.MyUtils;
import com.telrania.waterCity.utils.SaveJson;
import com.telrania.waterCity.view.NewStickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Server stickers, overlays, backgrounds, borders, bokeh and lighting from the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    /**
     * startEdit2 and startBorderEffect both call this before building their activity, so each
     * finds a blank 64 by 64 ARGB bitmap stored under the name myImage.
     */
    private static void saveMyImage() {
        new MyUtils(RuntimeEnvironment.getApplication())
                .saveImageToInternalStorage(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), "myImage");
    }

    private static Edit2Activity startEdit2() {
        saveMyImage();
        Edit2Activity edit2 = Robolectric.buildActivity(Edit2Activity.class).setup().get();
        // Both category lists must hold two entries before any tab is tapped; assertTrue fails the
        // test if idleUntil returns false.
        assertTrue(TestHost.idleUntil(() -> edit2.getMStickerList().size() == 2 && edit2.getMOverlayList().size() == 2));
        return edit2;
    }

    private static CollageActivity startCollage() {
        // An empty paths list starts the collage with no photos, since these tests use only its
        // content tabs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageActivity.class)
                .putStringArrayListExtra("paths", new ArrayList<>());
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        assertTrue(TestHost.idleUntil(() -> collage.getMStickerList().size() == 2 && collage.getMOverlayList().size() == 2));
        return collage;
    }

    private static BorderEffectActivity startBorderEffect() {
        saveMyImage();
        // Unlike the other two starters, this waits for no list; each test waits after it taps a
        // tab.
        return Robolectric.buildActivity(BorderEffectActivity.class).setup().get();
    }

    /** Records the URL of every fetch the app's Volley queue finishes, answered or failed. */
    private static List<String> finishedFetches() {
        List<String> urls = new ArrayList<>();
        // The listener stays on the shared queue for the rest of the test and records every
        // finished request from any screen, so callers register it just before the taps they want
        // to count.
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /** Tab, then a category, then an item: returns the width of the sticker that got added. */
    private static int addServerSticker(Activity screen, int tab, int category, int item) {
        screen.findViewById(tab).performClick();
        RecyclerView categories = screen.findViewById(R.id.rv_sticker);
        row(categories, category).findViewById(R.id.iv_sticker_item).performClick();
        RecyclerView items = screen.findViewById(R.id.rv_sub_sticker);
        // A category tap must show the item list once its two items have arrived.
        assertTrue(TestHost.idleUntil(() -> items.getVisibility() == View.VISIBLE && items.getAdapter().getItemCount() == 2));
        assertEquals(View.GONE, categories.getVisibility());
        FrameLayout stickers = screen.findViewById(R.id.fl_sticker);
        // The child count before the tap gives the index at which the new sticker is expected.
        int before = stickers.getChildCount();
        row(items, item).findViewById(R.id.item_simg).performClick();
        assertTrue(settle(() -> stickers.getChildCount() == before + 1));
        assertEquals(View.GONE, items.getVisibility());
        // The width of the added bitmap shows which server image was used; for example, the Edit2
        // sticker tab's second category, first item, gives 64.
        return ((NewStickerView) stickers.getChildAt(before)).getBitmap().getWidth();
    }

    /** Border-effect tab, then an item of its grid: waits until the image lands in the layer. */
    private static void placeFrame(BorderEffectActivity screen, int tab, int item, Supplier<ImageView> layer, int width) {
        screen.findViewById(tab).performClick();
        RecyclerView frames = screen.findViewById(R.id.rv_frame);
        assertTrue(TestHost.idleUntil(() -> frames.getAdapter().getItemCount() == 2));
        row(frames, item).findViewById(R.id.itemserver).performClick();
        // The layer is read through the Supplier on every check rather than once before the tap.
        assertTrue(settle(() -> loadedWidth(layer.get()) == width));
        assertEquals(View.GONE, frames.getVisibility());
    }

    @Test
    public void edit2StickerFromServerIsAdded() {
        assertEquals(64, addServerSticker(startEdit2(), R.id.ll_sticker, 1, 0));
    }

    @Test
    public void edit2OverlayFromServerIsAdded() {
        assertEquals(92, addServerSticker(startEdit2(), R.id.ll_overlay, 0, 1));
    }

    @Test
    public void collageStickerFromServerIsAdded() {
        // The same helper works on the collage because it uses the same ids: rv_sticker,
        // rv_sub_sticker, iv_sticker_item, item_simg and fl_sticker.
        assertEquals(62, addServerSticker(startCollage(), R.id.ll_sticker, 0, 1));
    }

    @Test
    public void collageOverlayFromServerIsAdded() {
        assertEquals(94, addServerSticker(startCollage(), R.id.ll_overlay, 1, 0));
    }

    @Test
    public void collageBackgroundIsSetAndNoneMakesItWhite() {
        CollageActivity collage = startCollage();
        collage.findViewById(R.id.ll_background).performClick();
        RecyclerView categories = collage.findViewById(R.id.rv_background_categories);
        assertEquals(View.VISIBLE, categories.getVisibility());
        // Category 1 opens the backgrounds grid, whose second item loads at width 62.
        row(categories, 1).findViewById(R.id.ll_bg).performClick();
        RecyclerView backgrounds = collage.findViewById(R.id.rv_background);
        assertTrue(TestHost.idleUntil(() -> backgrounds.getAdapter().getItemCount() == 2));
        row(backgrounds, 1).findViewById(R.id.iv_bg).performClick();
        ImageView background = collage.findViewById(R.id.iv_main_background_collage);
        assertTrue(settle(() -> loadedWidth(background) == 62));
        assertEquals(View.GONE, backgrounds.getVisibility());

        // Category 0 is checked with no wait: it sets a white ColorDrawable at once instead of
        // loading a server image.
        row(categories, 0).findViewById(R.id.ll_bg).performClick();
        assertEquals(ContextCompat.getColor(collage, R.color.white), ((ColorDrawable) background.getDrawable()).getColor());
    }

    @Test
    public void borderBokehAndLightingArePlacedInTheirLayers() {
        BorderEffectActivity screen = startBorderEffect();
        // The border goes into the frame layer, and bokeh and the space tab go into the overlay
        // layer; the widths 100, 106 and 108 tell the three images apart.
        placeFrame(screen, R.id.ll_border, 0, () -> screen.mFrameImageView, 100);
        placeFrame(screen, R.id.ll_bokeh, 1, () -> screen.mOverlayImageView, 106);
        // The blend button is visible after the bokeh image is placed.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ib_blend).getVisibility());
        placeFrame(screen, R.id.ll_space, 0, () -> screen.mOverlayImageView, 108);
        // One overlay at a time, over the border, which stays.
        assertEquals(1, screen.mOverlayLayer.getChildCount());
        assertSame(screen.mOverlayImageView, screen.mOverlayLayer.getChildAt(0));
        assertEquals(100, loadedWidth(screen.mFrameImageView));
    }

    @Test
    public void aLateAnswerForAnEarlierTabIsDropped() {
        BorderEffectActivity screen = startBorderEffect();
        // Registered before the two taps, so the list counts exactly the border and bokeh fetches.
        List<String> done = finishedFetches();
        screen.findViewById(R.id.ll_border).performClick();
        screen.findViewById(R.id.ll_bokeh).performClick();
        // Both answers have finished before anything is checked, yet the grid must still hold the
        // two bokeh items.
        assertTrue(TestHost.idleUntil(() -> done.size() == 2));
        RecyclerView frames = screen.findViewById(R.id.rv_frame);
        assertEquals(2, frames.getAdapter().getItemCount());
        row(frames, 0).findViewById(R.id.itemserver).performClick();
        // Item 0 goes to the overlay layer at width 104, the bokeh image, while the frame layer
        // stays empty, so the border answer did not fill the grid.
        assertTrue(settle(() -> loadedWidth(screen.mOverlayImageView) == 104));
        assertNull(screen.mFrameImageView.getDrawable());
    }

    @Test
    public void aFailedFetchLeavesThePanelsAndTheNextTapStillWorks() {
        Edit2Activity edit2 = startEdit2();
        List<String> done = finishedFetches();
        edit2.findViewById(R.id.ll_sticker).performClick();
        // What a category tap does, for a code the server has no feed for (it answers 404).
        edit2.setMSRefCode(9999);
        edit2.loadSubStickers();
        // A failed request still finishes on the queue, so its URL showing up marks the point
        // after the error has been handled.
        assertTrue(TestHost.idleUntil(() -> done.contains("http://localhost:8089/9999")));
        // After the error the category list is still shown, the item list stays hidden and the
        // sub-sticker list is empty.
        assertEquals(View.VISIBLE, edit2.findViewById(R.id.rv_sticker).getVisibility());
        assertEquals(View.GONE, edit2.findViewById(R.id.rv_sub_sticker).getVisibility());
        assertEquals(0, edit2.getMStickerSubList().size());
        // A normal tap afterwards still adds a sticker: category 0, item 0, at width 60.
        assertEquals(60, addServerSticker(edit2, R.id.ll_sticker, 0, 0));
    }

    @Test
    public void storedJsonReadsBackNonAsciiText() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SaveJson saveJson = new SaveJson();
        // The value holds non-ASCII characters, which must read back unchanged after SaveJson
        // writes them to internal storage.
        saveJson.saveJsonToInternalStorage("stickers", "1", new JSONObject().put("name", "Caf\u00e9 \u2600"), app);
        assertEquals("Caf\u00e9 \u2600", saveJson.getJsonFromInternalStorage("stickers", app).getString("name"));
    }

    @Test
    public void offlineTabsOnlyAskForInternet() {
        CollageActivity collage = startCollage();
        ConnectivityManager cm = (ConnectivityManager) collage.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // All three tabs are tapped with no connection; neither checked list opens, and only the
        // latest toast, asking to enable internet, is checked.
        for (int tab : new int[] {R.id.ll_sticker, R.id.ll_overlay, R.id.ll_background}) {
            collage.findViewById(tab).performClick();
        }
        assertEquals(View.GONE, collage.findViewById(R.id.rv_sticker).getVisibility());
        assertEquals(View.GONE, collage.findViewById(R.id.rv_background_categories).getVisibility());
        assertEquals(collage.getString(R.string.enable_internet),
                ShadowToast.getTextOfLatestToast());
    }
}
