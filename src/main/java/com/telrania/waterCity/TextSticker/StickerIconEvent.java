package com.telrania.waterCity.TextSticker;

import android.view.MotionEvent;

/**
 * What a BitmapStickerIcon does when it is pressed, dragged and released.
 */
public interface StickerIconEvent {
    void onActionDown(TextStickerView stickerView, MotionEvent event);

    void onActionMove(TextStickerView stickerView, MotionEvent event);

    void onActionUp(TextStickerView stickerView, MotionEvent event);
}
