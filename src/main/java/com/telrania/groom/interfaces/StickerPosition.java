package com.telrania.groom.interfaces;

/**
 * Told when a touch made another sticker the selected one.
 */
public interface StickerPosition {
    void onPositionChanged();
}
