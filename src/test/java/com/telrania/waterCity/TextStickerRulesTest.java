/*
 * Checks TextSticker.resizeText on stickers built around a blank bitmap, whose width and height
 * are the room the text must fit. A roomy bitmap keeps the largest size, a one-pixel-high bitmap
 * drives the size down to the minimum, and null or empty text leaves the sticker untouched.
 */
package com.telrania.waterCity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.telrania.waterCity.TextSticker.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TextSticker's fitting of its text into the sticker. */
@RunWith(RobolectricTestRunner.class)
public class TextStickerRulesTest {

    /**
     * setText returns the sticker, so the helper hands back a ready sticker in one expression.
     */
    private static TextSticker sticker(int width, int height, String text) {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        return new TextSticker(context, new BitmapDrawable(context.getResources(), bitmap)).setText(text);
    }

    @Test
    public void resizeKeepsTheMaximumWhenTheTextFitsAndStopsAtTheMinimumWhenItCannot() {
        // The expected sizes are in sp while getTextsize reports pixels, so each one is scaled by
        // scaledDensity before comparing.
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity;
        assertEquals(32 * density, sticker(400, 200, "Sunny").resizeText().getTextsize(), 0.01f);
        // 32 sp steps down by 2 px; the last step is clamped onto the 7 sp minimum, not below it.
        TextSticker tooSmall = sticker(400, 1, "Sunny").setMinTextSize(7);
        assertEquals(7 * density, tooSmall.resizeText().getTextsize(), 0.01f);
        // Even at the minimum size the text is kept whole, not shortened.
        assertEquals("Sunny", tooSmall.getText());
    }

    @Test
    public void resizeLeavesAStickerWithoutTextAsItWas() {
        for (String text : new String[] {null, ""}) {
            TextSticker sticker = sticker(400, 200, text).setTextsize(11f);
            // The same instance comes back, so chained calls keep working when there is nothing to
            // fit.
            assertSame(sticker, sticker.resizeText());
            assertEquals(11f, sticker.getTextsize(), 0f);
            assertEquals(text, sticker.getText());
        }
    }
}
