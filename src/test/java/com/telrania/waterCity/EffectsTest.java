/*
 * Drives BorderEffectActivity on a stored 300 by 200 red picture and checks its square canvas, the
 * GPUImage filter chosen from the effects list, and the border, overlay and bokeh layers picked
 * from server tabs. Private fields of the activity and of the GPUImage library (mGPUImage,
 * mFilter, mCurrentBitmap, the control-point arrays) are read through ReflectionHelpers, so
 * renaming them breaks these tests. Every wait goes through waitFor, which idles the main looper
 * in 20 ms steps between checks so delayed work and image loads can finish.
 */
package com.telrania.waterCity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.telrania.waterCity.utils.GPUImageFilterTools;
import com.telrania.waterCity.utils.GPUImageFilterTools.FilterType;
import com.telrania.waterCity.utils.MyUtils;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test works on the activity that setUp builds fresh.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    private BorderEffectActivity mActivity;

    @Before
    public void setUp() {
        TestHost.setUp();
        // A red 300 by 200 picture is saved as myImage, the name the effects screen reads. Its 300
        // px width is later found in the bitmap GPUImage holds.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        new MyUtils(RuntimeEnvironment.getApplication())
                .saveImageToInternalStorage(bitmap, "myImage");
        mActivity = Robolectric.buildActivity(BorderEffectActivity.class).setup().get();
    }

    /**
     * Advances the main looper's clock 20 ms before each check, so posted and delayed tasks run;
     * plain idling would not run them.
     */
    private boolean waitFor(BooleanSupplier done) {
        return TestHost.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    private RecyclerView.ViewHolder effectRow(int position) {
        RecyclerView rv = mActivity.findViewById(R.id.effectsrecycler);
        // Scrolls first, because a row far down such as 20 may have no view holder until it has
        // been scrolled into view.
        rv.scrollToPosition(position);
        waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private int backgroundRes(RecyclerView.ViewHolder holder) {
        // The row background resource marks the highlight: selected_border for the chosen effect
        // and border for the others.
        return shadowOf(holder.itemView.findViewById(R.id.item_effect_rl).getBackground()).getCreatedFromResId();
    }

    private PointF[] composite(GPUImageFilter filter) {
        // Two tone-curve filters with equal composite control points carry the same curve; this
        // reads the library's private array.
        return ReflectionHelpers.getField(filter, "mRgbCompositeControlPoints");
    }

    private Bitmap shownBitmap(ImageView view) {
        // Returns null when the view shows nothing; otherwise it assumes a BitmapDrawable.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Opens a tab of server overlays and picks its first one. */
    private void pickOverlay(int tab) {
        mActivity.findViewById(tab).performClick();
        RecyclerView grid = mActivity.findViewById(R.id.rv_frame);
        View progress = mActivity.findViewById(R.id.progress_bar);
        // Both conditions must hold before row 0 is clicked: the progress bar is gone and a holder
        // is bound at position 0.
        assertTrue(waitFor(() -> progress.getVisibility() == View.GONE
                && grid.findViewHolderForAdapterPosition(0) != null));
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemserver).performClick();
    }

    @Test
    public void opensOnMyImageWithSquareCanvasGpuImageAndBanner() {
        assertFalse(mActivity.isFinishing());
        View canvas = ((ViewGroup) mActivity.findViewById(R.id.rl_container)).getChildAt(0);
        int width = mActivity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, canvas.getLayoutParams().width);
        assertEquals(width, canvas.getLayoutParams().height);
        Object gpuImage = ReflectionHelpers.getField(mActivity, "mGPUImage");
        Bitmap shown = ReflectionHelpers.getField(gpuImage, "mCurrentBitmap");
        assertEquals(300, shown.getWidth());
        assertSame(GPUImageFilter.class, ReflectionHelpers.getField(gpuImage, "mFilter").getClass());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_effect_layout).getVisibility());
        ViewGroup banner = mActivity.findViewById(R.id.banner_ad_container_frame);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Without a stored image the screen finishes, and is taken down, without a crash.
        assertTrue(new File(mActivity.getDir(mActivity.getString(R.string.app_name), Context.MODE_PRIVATE), "myImage.png").delete());
        // The activity is destroyed right after setup to check that teardown also copes with the
        // missing picture.
        assertTrue(Robolectric.buildActivity(BorderEffectActivity.class).setup().destroy().get().isFinishing());
    }

    @Test
    public void effectsListShowsNoneAndTwentyFourNamedEffects() {
        RecyclerView.Adapter adapter = ((RecyclerView) mActivity.findViewById(R.id.effectsrecycler)).getAdapter();
        // 25 rows: None at row 0, followed by 24 effects, which matches the 24 distinct curves
        // counted in everyTypeLoadsItsOwnCurve.
        assertEquals(25, adapter.getItemCount());
        String[] names = {"None", "Aimei", "Danhuang", "Danlan", "Fugu", "Gaoleng", "Huijiu", "Jiaopian",
                "Keai", "Lomo", "Moren", "NuanXin", "Qingxin", "Rixi", "Wennuan", "Curves1", "Curves2",
                "Curves3", "Aqua", "Arrow", "Berry", "Green", "Mixed", "Yellow", "Zebra"};
        for (int i = 0; i < names.length; i++) {
            TextView label = effectRow(i).itemView.findViewById(R.id.item_effect_tv);
            assertEquals(names[i], label.getText().toString());
        }
    }

    @Test
    public void tapBuildsThatTypesCurveFilterAndMovesHighlight() {
        assertEquals(R.drawable.selected_border, backgroundRes(effectRow(0)));
        assertEquals(R.drawable.border, backgroundRes(effectRow(20)));
        // The tap target is the row's image view; one tap both applies the filter and moves the
        // highlight.
        effectRow(20).itemView.findViewById(R.id.item_effect_iv).performClick();
        Object gpuImage = ReflectionHelpers.getField(mActivity, "mGPUImage");
        GPUImageFilter applied = ReflectionHelpers.getField(gpuImage, "mFilter");
        assertTrue(applied instanceof GPUImageToneCurveFilter);
        // Row 20 is "Berry": the filter carries the berry curve.
        assertTrue(Arrays.equals(composite(GPUImageFilterTools.createFilterForType(mActivity, FilterType.AV_BERRY)),
                composite(applied)));
        assertEquals(R.drawable.selected_border, backgroundRes(effectRow(20)));
        assertEquals(R.drawable.border, backgroundRes(effectRow(0)));

        effectRow(0).itemView.findViewById(R.id.item_effect_iv).performClick();
        // assertSame on the class requires exactly GPUImageFilter again, not any tone-curve
        // subclass.
        assertSame(GPUImageFilter.class, ReflectionHelpers.getField(gpuImage, "mFilter").getClass());
    }

    @Test
    public void blendSliderSetsOverlayAlpha() {
        // An overlay has to be shown before Blend is opened. The seek bar's progress becomes the
        // image alpha directly: 90 gives alpha 90.
        pickOverlay(R.id.ll_space);
        assertTrue(waitFor(() -> shownBitmap(mActivity.mOverlayImageView) != null));
        mActivity.findViewById(R.id.ib_blend).performClick();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.ll_seek_bar).getVisibility());
        ((SeekBar) mActivity.findViewById(R.id.sb_blend)).setProgress(90);
        assertEquals(90, mActivity.mOverlayImageView.getImageAlpha());
    }

    @Test
    public void deleteClearsBorderOrOverlay() {
        // Border items load into mFrameImageView, and bokeh items into mOverlayLayer and
        // mOverlayImageView. Each tab is tapped again before Delete, and Delete then clears that
        // tab's layer.
        pickOverlay(R.id.ll_border);
        assertTrue(waitFor(() -> shownBitmap(mActivity.mFrameImageView) != null));
        mActivity.findViewById(R.id.ll_border).performClick();
        mActivity.findViewById(R.id.ib_delete).performClick();
        assertNull(shownBitmap(mActivity.mFrameImageView));

        pickOverlay(R.id.ll_bokeh);
        assertTrue(waitFor(() -> mActivity.mOverlayLayer.getChildCount() == 1));
        mActivity.findViewById(R.id.ll_bokeh).performClick();
        mActivity.findViewById(R.id.ib_delete).performClick();
        assertEquals(0, mActivity.mOverlayLayer.getChildCount());
        assertNull(shownBitmap(mActivity.mOverlayImageView));
    }

    @Test
    public void everyTypeLoadsItsOwnCurve() {
        Set<String> curves = new HashSet<>();
        for (FilterType type : FilterType.values()) {
            GPUImageFilter filter = GPUImageFilterTools.createFilterForType(mActivity, type);
            StringBuilder all = new StringBuilder();
            for (String field : new String[]{"mRgbCompositeControlPoints", "mRedControlPoints",
                    "mGreenControlPoints", "mBlueControlPoints"}) {
                PointF[] points = ReflectionHelpers.getField(filter, field);
                assertNotNull(points);
                all.append(Arrays.toString(points));
            }
            curves.add(all.toString());
        }
        assertEquals(24, curves.size());
    }
}
