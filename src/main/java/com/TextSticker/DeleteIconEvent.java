/*
 * Icon event that removes the view's selected sticker on finger-up over the icon, if one is
 * selected.
 */
package com.TextSticker;

import android.view.MotionEvent;

/**
 * Removes the selected sticker.
 */
public class DeleteIconEvent implements StickerIcon.Event {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
