/*
 * Acts only when the finger lifts off the delete icon. Down and move do nothing, so the sticker
 * stays until release.
 */
package com.telrania.waterCity.TextSticker;

import android.view.MotionEvent;

/**
 * Handler for the delete icon: lifting removes the current sticker.
 */
public class DeleteIconEvent implements StickerIconEvent {
    @Override
    public void onActionDown(TextStickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(TextStickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionUp(TextStickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
