package com.telrania.waterCity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView shown as a circle: its background and picture are clipped to the largest circle
 * centred in the view, as the colour swatches use it.
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {

    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        // The radius is half the shorter side: a 100 x 60 view clips to a circle of radius 30
        // centred at (50, 30).
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Overriding draw, not onDraw, clips the background too. save and restore keep the clip
        // out of later drawing on this canvas.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.draw(canvas);
        canvas.restore();
    }
}
