/*
 * Robolectric tests that start MainActivity, wait until its more-apps grid has an adapter and its
 * promo list holds three entries, then drive taps, back presses and network loss and check the
 * intents, dialogs and toasts that result. startMain is the common entry point, and promoCount
 * reads the activity's private promo list by reflection. row lays a RecyclerView out at a fixed
 * size so its view holders exist. settle and loadedWidth poll until an ImageView's bitmap reaches
 * an expected width.
 */
package com.telrania.waterCity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.telrania.waterCity.utils.MyApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen with its content from the content-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prefix of each expected app link; the tests append the id of the app taken from the served
     * content, e.g. "kitecamera".
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.example.";

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the same host state.
        TestHost.setUp();
    }

    private static MainActivity startMain() {
        // setup() drives create, start and resume; the content then arrives later on the main
        // looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.rv_banner_main);
        // The wait is asserted: every later check reads the grid adapter or the three promo
        // entries, so going on earlier would fail on a null adapter or a short list.
        assertTrue(TestHost.idleUntil(() -> grid.getAdapter() != null && promoCount(main) == 3));
        return main;
    }

    private static int promoCount(MainActivity main) {
        try {
            // The name must match MainActivity's private field exactly; renaming that field turns
            // every caller into an AssertionError through NoSuchFieldException.
            Field field = MainActivity.class.getDeclaredField("mALPromoBtnList");
            field.setAccessible(true);
            // A null list would throw NullPointerException here rather than count as zero.
            return ((List<?>) field.get(main)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lays a list out so its rows exist, and returns the row view at a position. */
    static View row(RecyclerView list, int position) {
        // The width is exactly 1080 and the height at most 1920, so only rows that fit get bound;
        // a position past them gives a null holder and a NullPointerException on the return line.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        // Layout uses the measured height, so the list gets no more room than its rows need.
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Waits like TestHost.idleUntil, and moves the clock on 100 ms a round: Picasso hands its
     * finished images over after a 200 ms batching delay on its own looper.
     */
    static boolean settle(BooleanSupplier done) {
        // Each round checks first and moves the clock only when not done, so a condition already
        // met costs no time; two rounds pass the 200 ms delay.
        return TestHost.idleUntil(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return false;
        });
    }

    /**
     * -1 means no bitmap yet, covering a placeholder or a null drawable, and never equals an
     * expected width.
     */
    static int loadedWidth(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    private static String nextViewUri(MainActivity main) {
        // Takes the intent off the queue, so successive calls see successive launches; if nothing
        // was started, getAction throws NullPointerException.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void appStartsWithButtonsPromoListAndMoreAppsGrid() {
        MainActivity main = startMain();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The application and MyApplication's static instance must be the same object.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        for (int id : new int[] {R.id.btn_start, R.id.btn_collage, R.id.btn_promo}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        RecyclerView grid = main.findViewById(R.id.rv_banner_main);
        assertEquals(3, grid.getAdapter().getItemCount());
        View first = row(grid, 0);
        assertEquals("Pebble Puzzle", ((TextView) first.findViewById(R.id.apptext)).getText().toString());
        ImageView icon = first.findViewById(R.id.appicon);
        // The icon loads asynchronously, so the test waits until its bitmap is 48 pixels wide, the
        // expected width for the first entry.
        assertTrue(settle(() -> loadedWidth(icon) == 48));
    }

    @Test
    public void promoIconRotatesEveryThreeSecondsAndItsTapOpensThatApp() {
        // The promo list arrives only after the first tick; the rotation waits for it.
        RequestQueue queue = MyApplication.getInstance().getRequestQueue();
        // With the queue stopped the promo request is held back, so the first 3000 ms tick finds
        // an empty list, as the next assertion shows.
        queue.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, promoCount(main));
        // Restarting the queue releases the held request.
        queue.start();
        assertTrue(TestHost.idleUntil(() -> promoCount(main) == 3));
        ImageView promo = main.findViewById(R.id.btn_promo);
        // The rotation cycles through the three apps and wraps: the fourth step shows the first
        // app again, hence 40 and "skypaint" twice.
        int[] widths = {40, 44, 48, 40};
        String[] apps = {"skypaint", "leafnotes", "sunclock", "skypaint"};
        for (int i = 0; i < widths.length; i++) {
            // Each 3000 ms step moves the promo button on by one app.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            int width = widths[i];
            assertTrue(settle(() -> loadedWidth(promo) == width));
            // Tapping after every step checks that the link follows the icon now shown.
            promo.performClick();
            assertEquals(STORE + apps[i], nextViewUri(main));
        }
    }

    @Test
    public void moreAppsTapOpensTheAppLink() {
        MainActivity main = startMain();
        // Position 2 is the third entry, whose link ends in "kitecamera".
        row(main.findViewById(R.id.rv_banner_main), 2).performClick();
        assertEquals(STORE + "kitecamera", nextViewUri(main));
    }

    @Test
    public void exitShowsTheGridOnlineAndThePlainDialogOffline() {
        MainActivity main = startMain();
        main.onBackPressed();
        // Online, back shows a dialog whose grid holds the same three apps.
        Dialog exit = ShadowDialog.getLatestDialog();
        RecyclerView exitGrid = exit.findViewById(R.id.rv_exit);
        assertEquals(3, exitGrid.getAdapter().getItemCount());
        exit.findViewById(R.id.bt_cancel).performClick();
        assertTrue(!exit.isShowing() && !main.isFinishing());
        // The second back press reuses the same dialog object, so its OK button is still reachable
        // through exit.
        main.onBackPressed();
        exit.findViewById(R.id.bt_ok).performClick();
        assertTrue(main.isFinishing());

        // Offline the filled list is not offered: the plain question shows, and No keeps the app.
        MainActivity other = startMain();
        ConnectivityManager cm = (ConnectivityManager) other.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the activity sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        other.onBackPressed();
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs work the click posted to the main looper before the dialog state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!question.isShowing() && !other.isFinishing());
        other.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void promoTapOfflineOnlyAsksForInternet() {
        MainActivity main = startMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_promo).performClick();
        // Offline, no activity is started and only the toast below appears.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Please Enable Internet", ShadowToast.getTextOfLatestToast());
    }
}
