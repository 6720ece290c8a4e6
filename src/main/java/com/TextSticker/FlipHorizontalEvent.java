package com.TextSticker;

import android.view.MotionEvent;

/**
 * Swaps the selected sticker's left and right.
 */
public class FlipHorizontalEvent implements StickerIcon.Event {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(true);
    }
}
