package com.TextSticker;

import android.view.MotionEvent;

/**
 * Swaps the selected sticker's top and bottom.
 */
public class FlipVerticalEvent implements StickerIcon.Event {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker(false);
    }
}
