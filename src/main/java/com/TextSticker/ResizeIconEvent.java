package com.TextSticker;

import android.view.MotionEvent;

/**
 * Scales and turns the selected sticker about its centre as the icon is dragged.
 */
public class ResizeIconEvent implements StickerIcon.Event {

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        stickerView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.zoomFinished();
    }
}
