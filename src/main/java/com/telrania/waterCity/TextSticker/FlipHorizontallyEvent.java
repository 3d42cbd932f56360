package com.telrania.waterCity.TextSticker;

import android.view.MotionEvent;

/**
 * Handler for the flip icon: lifting mirrors the current sticker left to right.
 */
public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionDown(TextStickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(TextStickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(TextStickerView stickerView, MotionEvent event) {
        // Each lift toggles the mirror, so two taps restore the sticker.
        stickerView.flipCurrentSticker(TextStickerView.FLIP_HORIZONTALLY);
    }
}
