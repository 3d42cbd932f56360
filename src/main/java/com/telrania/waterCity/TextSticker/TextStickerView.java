/*
 * Keeps stickers in a list drawn in order, so later stickers paint over earlier ones and hit tests
 * walk the list backwards. onTouchDown picks an icon or a sticker, then saves its matrix together
 * with the centre, distance and angle of the touch. Moves rebuild the sticker's matrix from that
 * saved state rather than adding to it. onTouchUp turns the gesture into a click, double tap, drag
 * end or icon release. The shown icon events call removeCurrentSticker and flipCurrentSticker,
 * which act on the current sticker.
 */
package com.telrania.waterCity.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds stickers over the picture. A touch on a sticker selects it and drags it; the selected
 * sticker gets a border and the corner icons, whose events delete, flip or zoom and rotate it.
 * While locked nothing is selected on screen and touches pass through.
 */
public class TextStickerView extends View {

    /**
     * These are bit flags, so both directions can be passed at once as 3.
     */
    public static final int FLIP_HORIZONTALLY = 1;
    public static final int FLIP_VERTICALLY = 2;

    /**
     * MODE_ICON sends moves and the release to the touched icon, and MODE_DRAG moves the current
     * sticker. MODE_NONE ignores moves until the next down.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The sticker's matrix as it was at touch down. Every move starts again from it, so small
     * errors do not build up across moves.
     */
    private final Matrix downMatrix = new Matrix();
    /**
     * A scratch matrix reused for each move. Sticker.setMatrix copies its values, so the sticker
     * never shares this object.
     */
    private final Matrix moveMatrix = new Matrix();
    /**
     * Movement smaller than this many pixels between down and up still counts as a click.
     */
    private final int touchSlop;

    private Sticker currentSticker;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener onStickerOperationListener;
    private boolean locked;
    private boolean constrained;
    /** False after a touch outside every sticker: the current sticker is kept but not outlined. */
    private boolean selectionShown;
    private int mode = MODE_NONE;
    private float downX;
    private float downY;
    /**
     * The current sticker's centre on the view at touch down, used as the pivot for zoom and
     * rotation.
     */
    private PointF midPoint = new PointF();
    /**
     * The finger's distance and angle from midPoint at touch down; later points are compared
     * against them.
     */
    private float oldDistance;
    private float oldRotation;
    /** Far in the past, so the first click is never taken for the second of a double tap. */
    private long lastClickTime = Long.MIN_VALUE / 2;

    public TextStickerView(Context context) {
        this(context, null);
    }

    public TextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
    }

    /**
     * Adds the sticker centred at half the view's size and selects it; before the first layout
     * this waits for it.
     */
    public TextStickerView addSticker(final Sticker sticker) {
        // Before layout the width and height are 0, which would make the scale below 0 and the
        // sticker invisible.
        if (isLaidOut()) {
            addStickerImmediately(sticker);
        } else {
            post(() -> addStickerImmediately(sticker));
        }
        return this;
    }

    private void addStickerImmediately(Sticker sticker) {
        // The scale is half the largest one that fits. For example, a 400 by 200 sticker in a 1000
        // by 800 view gets min(2.5, 4) / 2 = 1.25, so it shows at 500 by 250.
        float scale = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) / 2f;
        Matrix matrix = new Matrix();
        // The sticker is centred unscaled, then scaled about the view centre, so it stays centred.
        // With the numbers above it moves to (300, 300) and ends up spanning 250 to 750 across and
        // 275 to 525 down.
        matrix.postTranslate((getWidth() - sticker.getWidth()) / 2f, (getHeight() - sticker.getHeight()) / 2f);
        matrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        sticker.setMatrix(matrix);
        stickers.add(sticker);
        // The new sticker becomes current and outlined, even if another sticker was selected
        // before.
        currentSticker = sticker;
        selectionShown = true;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        // The entries are copied, so later changes to the caller's list do not affect the view.
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        // Redraws at once, so the border and icons disappear or come back immediately.
        this.locked = locked;
        invalidate();
    }

    /**
     * When constrained, a dragged sticker's centre is kept inside the view.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener onStickerOperationListener) {
        this.onStickerOperationListener = onStickerOperationListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // List order is paint order: the last sticker ends up on top.
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        // Stickers are always drawn, but the border and icons appear only for a shown selection
        // while unlocked.
        if (locked || currentSticker == null || !selectionShown) {
            return;
        }
        float[] p = placeIcons();
        // Four border lines join the corners in pairs: top, left, right, then bottom.
        canvas.drawLine(p[0], p[1], p[2], p[3], borderPaint);
        canvas.drawLine(p[0], p[1], p[4], p[5], borderPaint);
        canvas.drawLine(p[2], p[3], p[6], p[7], borderPaint);
        canvas.drawLine(p[4], p[5], p[6], p[7], borderPaint);
        for (BitmapStickerIcon icon : icons) {
            icon.draw(canvas);
        }
    }

    /**
     * Puts each icon on its corner of the current sticker and returns the corners: 0,1 left top;
     * 2,3 right top; 4,5 left bottom; 6,7 right bottom.
     */
    private float[] placeIcons() {
        float[] p = currentSticker.getMappedBoundPoints();
        for (BitmapStickerIcon icon : icons) {
            // The gravity must be 0 to 3, since the result indexes the eight corner values.
            int corner = icon.getGravity() * 2;
            icon.setPosition(p[corner], p[corner + 1]);
        }
        return p;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, the base View handles the touch, so stickers are neither selected nor
        // moved.
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a down tells the framework this view does not want the rest
                // of the gesture, so the moves and the up that follow are not delivered here.
                if (!onTouchDown(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG && currentSticker != null) {
                    // The matrix is rebuilt from downMatrix plus the total offset since down. For
                    // example, a finger that went from (100, 100) to (130, 90) puts the sticker 30
                    // right and 10 up from where it started.
                    moveMatrix.set(downMatrix);
                    moveMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setMatrix(moveMatrix);
                    if (constrained) {
                        // The correction goes into the sticker's own matrix only, while moveMatrix
                        // and downMatrix keep the raw position. Each later move is therefore
                        // computed from the finger again before being corrected.
                        constrainSticker(currentSticker);
                    }
                } else if (mode == MODE_ICON && currentIcon != null) {
                    // An icon drag is left to its event handler; this view does not move the
                    // sticker itself in this mode.
                    currentIcon.onActionMove(this, event);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends without any click, drag-finished or icon-release
                // callback.
                mode = MODE_NONE;
                break;
        }
        return true;
    }

    /**
     * An icon of the outlined sticker wins over the stickers; the topmost sticker under the touch
     * wins over those below. A touch on nothing reports onStickerNotClicked and is not taken.
     */
    private boolean onTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        currentIcon = null;
        // Icons are hit-tested only while they are drawn. placeIcons runs first so their positions
        // match the sticker's current matrix.
        if (currentSticker != null && selectionShown) {
            placeIcons();
            // The loop does not stop at a hit, so where icons overlap, the last one in the list
            // wins.
            for (BitmapStickerIcon icon : icons) {
                if (icon.contains(downX, downY)) {
                    currentIcon = icon;
                }
            }
        }
        Sticker touched = null;
        // Walks down from the top of the paint order. It stops at the first hit, and does not run
        // at all when an icon was hit.
        for (int i = stickers.size() - 1; i >= 0 && currentIcon == null && touched == null; i--) {
            if (stickers.get(i).contains(downX, downY)) {
                touched = stickers.get(i);
            }
        }
        if (currentIcon == null && touched == null) {
            mode = MODE_NONE;
            // The current sticker stays set, so remove and flip calls still act on it while it is
            // not outlined.
            selectionShown = false;
            invalidate();
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerNotClicked();
            }
            return false;
        }
        if (touched != null) {
            // An icon hit keeps the current sticker; only a hit on a sticker changes it.
            currentSticker = touched;
            selectionShown = true;
        }
        // Saved in both modes, so an icon drag can measure later points against this centre,
        // distance and angle.
        midPoint = currentSticker.getMappedCenterPoint();
        oldDistance = distance(midPoint, downX, downY);
        oldRotation = rotation(midPoint, downX, downY);
        downMatrix.set(currentSticker.getMatrix());
        if (currentIcon != null) {
            mode = MODE_ICON;
            currentIcon.onActionDown(this, event);
        } else {
            mode = MODE_DRAG;
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerTouchedDown(currentSticker);
            }
        }
        invalidate();
        return true;
    }

    /**
     * A drag that stayed within the touch slop is a click, and a click soon after the previous
     * one is also a double tap.
     */
    private void onTouchUp(MotionEvent event) {
        if (mode == MODE_ICON && currentIcon != null) {
            currentIcon.onActionUp(this, event);
        } else if (mode == MODE_DRAG && currentSticker != null && onStickerOperationListener != null) {
            // Both axes must stay under the slop. For example, with a slop of 8, a release 5 right
            // and 9 down is a drag, not a click.
            if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                long now = SystemClock.uptimeMillis();
                onStickerOperationListener.onStickerClicked(currentSticker);
                // This is the time since the previous click on any sticker, not just on this one.
                if (now - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    onStickerOperationListener.onStickerDoubleTapped(currentSticker);
                }
                // Stored after every click, so a third quick click also counts as another double
                // tap.
                lastClickTime = now;
            } else {
                onStickerOperationListener.onStickerDragFinished(currentSticker);
            }
        }
        mode = MODE_NONE;
        invalidate();
    }

    /**
     * Scales and turns the current sticker about its centre, so that its point under the finger
     * at touch down follows the finger.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // A down exactly on the centre leaves oldDistance at 0, which the scale below would divide
        // by.
        if (currentSticker == null || oldDistance == 0) {
            return;
        }
        // For example, a finger 50 from the centre at down and 75 now gives a scale of 1.5. An
        // angle going from 30 to 75 degrees turns the sticker 45 degrees more. Both are applied on
        // top of downMatrix.
        float scale = distance(midPoint, event.getX(), event.getY()) / oldDistance;
        moveMatrix.set(downMatrix);
        moveMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        moveMatrix.postRotate(rotation(midPoint, event.getX(), event.getY()) - oldRotation, midPoint.x, midPoint.y);
        currentSticker.setMatrix(moveMatrix);
    }

    public void removeCurrentSticker() {
        Sticker sticker = currentSticker;
        if (sticker == null) {
            return;
        }
        stickers.remove(sticker);
        // Nothing is current afterwards until a sticker is touched or added, so the border and
        // icons disappear.
        currentSticker = null;
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerDeleted(sticker);
        }
        invalidate();
    }

    /**
     * direction is FLIP_HORIZONTALLY, FLIP_VERTICALLY or both or-ed together.
     */
    public void flipCurrentSticker(int direction) {
        if (currentSticker == null) {
            return;
        }
        // Both flips mirror about the sticker's own centre, so passing 3 turns the sticker half a
        // turn in place.
        if ((direction & FLIP_HORIZONTALLY) != 0) {
            currentSticker.flip(true);
        }
        if ((direction & FLIP_VERTICALLY) != 0) {
            currentSticker.flip(false);
        }
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerFlipped(currentSticker);
        }
        invalidate();
    }

    private void constrainSticker(Sticker sticker) {
        PointF center = sticker.getMappedCenterPoint();
        // The centre is moved back to the nearest edge only when it lies outside the view. A
        // centre at x = -20 moves 20 right, one at x = width + 15 moves 15 left, and one inside
        // moves 0.
        float dx = center.x < 0 ? -center.x : Math.min(0, getWidth() - center.x);
        float dy = center.y < 0 ? -center.y : Math.min(0, getHeight() - center.y);
        sticker.getMatrix().postTranslate(dx, dy);
    }

    private static float distance(PointF from, float x, float y) {
        return (float) Math.hypot(x - from.x, y - from.y);
    }

    private static float rotation(PointF from, float x, float y) {
        // The angle is in degrees from the x axis, with y growing downward, so a positive change
        // turns the sticker clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(y - from.y, x - from.x));
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerNotClicked();
    }
}
