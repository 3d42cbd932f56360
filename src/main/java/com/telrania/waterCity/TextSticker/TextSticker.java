/*
 * Draws a text sticker: a background drawable stretched over the sticker's intrinsic size, with a
 * StaticLayout of the text on top, both transformed by the sticker's matrix. resizeText fits the
 * text into textRect. It shrinks the paint size from the maximum toward the minimum and, if the
 * text still overflows, cuts it with an ellipsis. It then builds the layout that draw uses, so
 * resizeText must run after the text, sizes, region or style change and before draw. Most style
 * setters only configure the shared textPaint, and setDrawable decides both the background bounds
 * and the text region.
 */
package com.telrania.waterCity.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.telrania.waterCity.R;

public class TextSticker extends Sticker {

    /**
     * Area the text is laid out and centred in, in the sticker's untransformed coordinates; it
     * equals the full drawable bounds unless setDrawable was given a region.
     */
    private final Rect textRect;
    /**
     * Bounds the background drawable is stretched to on each draw; every place that sets it uses
     * the current drawable's full intrinsic size.
     */
    private final Rect realBounds;
    private final TextPaint textPaint;
    /**
     * A single ellipsis character appended when resizeText has to truncate.
     */
    private final static String mEllipsis = "\u2026";

    private String text;
    /**
     * Toggle flags: setStyle, setBold and setUnderline each apply their current flag and then flip
     * it, so the first call turns the effect on and the next call turns it off.
     */
    private boolean italicmode = true;
    private boolean boldMode = true;
    private boolean underlineMode = true;
    /**
     * Limits for resizeText in pixels; the search starts at the max and never goes below the min.
     */
    private float minTextSizePixels;
    private float maxTextSizePixels;
    private int shadowValue;
    /**
     * Built only by resizeText and read by draw, so it has to exist before the first draw.
     */
    private StaticLayout staticLayout;
    private Layout.Alignment alignment;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private final Context context;
    private Drawable drawable;


    public TextSticker(Context context) {
        this(context, null);
    }

    public TextSticker(Context context, Drawable drawable) {
        this.context = context;
        this.drawable = drawable;
        // Without a drawable the sticker falls back to a transparent background resource, whose
        // intrinsic size then sets the sticker's width and height.
        if (drawable == null) {
            this.drawable = ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background);
        }

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Both rects take the drawable's intrinsic size, which is why the drawable is resolved
        // before this point.
        realBounds = new Rect(0, 0, getWidth(), getHeight());
        textRect = new Rect(0, 0, getWidth(), getHeight());

        //if no min text size set it as default:
        minTextSizePixels = convertSpToPx(6);

        //if no max text size set it as default:
        maxTextSizePixels = convertSpToPx(32);
        alignment = Layout.Alignment.ALIGN_CENTER;//default

        // init paint
        textPaint.setTextSize(maxTextSizePixels);
    }

    /**
     * Scales by scaledDensity, so the user's font scale is included; e.g. 32 sp at a scaledDensity
     * of 2.0 gives 64 px.
     */
    private float convertSpToPx(float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        final Matrix matrix = getMatrix();
        canvas.concat(matrix);

        if (drawable != null) {
            drawable.setBounds(realBounds);
            drawable.draw(canvas);
        }
        canvas.restore();


        //draw text
        canvas.save();
        canvas.concat(matrix);
        // A textRect as wide as the sticker is treated as the full-area case, and the layout is
        // centred in the whole height. Otherwise the layout moves to textRect's corner and is
        // centred within textRect's height. E.g. a height of 400 and a layout height of 120 give a
        // shift of 200 - 60 = 140 px.
        if (textRect.width() == getWidth()) {
            canvas.translate(0, getHeight() / 2 - (staticLayout.getHeight() / 2));
        } else {
            canvas.translate(textRect.left, textRect.top + textRect.height() / 2 - (staticLayout.getHeight() / 2));
        }
        staticLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    public float getMinTextSizePixels() {
        return minTextSizePixels;
    }

    public int getShadowValue() {
        return shadowValue;
    }

    public String getText() {
        return text;
    }

    /**
     * Measures by building a throwaway layout that wraps at maxWidth; as a side effect it leaves
     * textPaint at textSize, which resizeText overwrites at its end.
     */
    protected int getTextHeightPixels(CharSequence str, int maxWidth, float textSize) {
        textPaint.setTextSize(textSize);
        // Get the height of drawing text
        StaticLayout layout = new StaticLayout(str, textPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
        return layout.getHeight();
    }

    public float getTextsize() {
        return textPaint.getTextSize();
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public void release() {
        super.release();
        if (drawable != null) {
            drawable = null;
        }
    }

    /**
     * Returns early and keeps the old layout when the text is null or empty, the region has no
     * area, or the max size is not positive.
     */
    public TextSticker resizeText() {
        final int heightLimit = textRect.height();
        final int widthLimit = textRect.width();
        String text = getText();

        float vTestTextSize = maxTextSizePixels;

        // return if no need to process
        if (text == null || text.length() <= 0 || heightLimit <= 0 || widthLimit <= 0 || maxTextSizePixels <= 0) {
            return this;
        }

        // Get the text height if it is drawn with maximum text size:
        int textHeight = getTextHeightPixels(text, widthLimit, maxTextSizePixels);

        // If the text with maximum size is to large:
        if (textHeight > heightLimit) {
            // Steps down 2 px at a time, clamped to the minimum. E.g. with max 64 px and min 12 px
            // it tries 62, 60, ... 14, 12, stopping at the first size whose height fits or at 12.
            while (textHeight > heightLimit && vTestTextSize > minTextSizePixels) {
                vTestTextSize = Math.max(vTestTextSize - 2, minTextSizePixels); // reduce by 2 pixels.
                textHeight = getTextHeightPixels(text, widthLimit, vTestTextSize);
            }

            // Cut text if it is still too large with minimum size
            if (vTestTextSize == minTextSizePixels && textHeight > heightLimit) {
                TextPaint alTxtPaint = new TextPaint(textPaint);
                alTxtPaint.setTextSize(vTestTextSize);
                StaticLayout mDummyStaticLayout = new StaticLayout(text, alTxtPaint, widthLimit, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);

                if (mDummyStaticLayout.getLineCount() > 0) {
                    // Maximum number of lines displayed
                    final int lastLine = mDummyStaticLayout.getLineForVertical(heightLimit) - 1;
                    if (lastLine >= 0) {
                        int start = mDummyStaticLayout.getLineStart(lastLine);
                        int end = mDummyStaticLayout.getLineEnd(lastLine);
                        float lineWidth = mDummyStaticLayout.getLineWidth(lastLine);
                        float ellipsisWidth = alTxtPaint.measureText(mEllipsis);
                        // Trim characters off until we have enough room to draw the ellipsis
                        while (widthLimit < lineWidth + ellipsisWidth) {
                            lineWidth = alTxtPaint.measureText(text.subSequence(start, --end + 1).toString());
                        }
                        // Replaces this.text, so the final layout below uses the truncated text
                        // while the local variable still holds the original.
                        setText(text.subSequence(0, end) + mEllipsis);
                    }
                }
            }
        }

        // Applies the chosen size; when the text fitted at once, this is still the maximum.
        textPaint.setTextSize(vTestTextSize);
        // Built with the chosen alignment and the same line spacing used when measuring, so its
        // height matches the fit that was found.
        staticLayout = new StaticLayout(this.text, textPaint, textRect.width(), alignment, lineSpacingMultiplier, lineSpacingExtra, true);

        return this;
    }

    @Override
    public TextSticker setAlpha(int alpha) {
        // Only the text paint's alpha changes; the background drawable keeps its own.
        textPaint.setAlpha(alpha);
        return this;
    }

    public TextSticker setBold() {
        textPaint.setFakeBoldText(boldMode);
        boldMode = !boldMode;
        return this;
    }

    @Override
    public TextSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Resets the text region to the whole drawable, discarding any region set through the
        // two-argument overload.
        realBounds.set(0, 0, getWidth(), getHeight());
        textRect.set(0, 0, getWidth(), getHeight());
        return this;
    }

    public TextSticker setDrawable(Drawable drawable, Rect region) {
        this.drawable = drawable;
        realBounds.set(0, 0, getWidth(), getHeight());
        if (region == null) {
            textRect.set(0, 0, getWidth(), getHeight());
        } else {
            // The region's values are copied into textRect, so later changes to the caller's Rect
            // do not move the text.
            textRect.set(region.left, region.top, region.right, region.bottom);
        }
        return this;
    }

    /**
     * Note the order: add is the extra line spacing in pixels and mult is the multiplier; both
     * take effect at the next resizeText.
     */
    public TextSticker setLineSpacing(float add, float mult) {
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
        return this;
    }

    public TextSticker setMaxTextSize(float size) {
        // The size is read back from the paint, so the stored max and the paint size agree.
        textPaint.setTextSize(convertSpToPx(size));
        maxTextSizePixels = textPaint.getTextSize();
        return this;
    }

    public TextSticker setMinTextSize(float minTextSizeSp) {
        minTextSizePixels = convertSpToPx(minTextSizeSp);
        return this;
    }

    public TextSticker setShadow(int value) {
        shadowValue = value;
        // The shadow radius is the value, with no offset, in the text colour at the moment of the
        // call.
        textPaint.setShadowLayer(value, 0, 0, textPaint.getColor());
        return this;
    }

    public TextSticker setStyle() {
        textPaint.setTextSkewX(italicmode ? -0.25f : 0.0f);
        italicmode = !italicmode;
        return this;
    }

    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextSticker setTextAlignment(Paint.Align align) {
        textPaint.setTextAlign(align);
        return this;
    }

    public TextSticker setTextColor(int color) {
        textPaint.setColor(color);
        // The shadow colour is fixed when it is set, so it is re-applied in the new colour while a
        // shadow is on.
        if (shadowValue != 0) {
            textPaint.setShadowLayer(shadowValue, 0, 0, color);
        }
        return this;
    }

    /**
     * Sets the paint size directly in pixels without touching the limits; the next resizeText
     * replaces it with a size of its own choosing.
     */
    public TextSticker setTextsize(float value) {
        textPaint.setTextSize(value);
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        return this;
    }

    public TextSticker setUnderline() {
        textPaint.setUnderlineText(underlineMode);
        underlineMode = !underlineMode;
        return this;
    }

    public TextSticker setbgcolor(int color) {
        // Sets TextPaint's bgColor field directly; the sticker's background drawable is
        // unaffected.
        textPaint.bgColor = color;
        return this;
    }
}
