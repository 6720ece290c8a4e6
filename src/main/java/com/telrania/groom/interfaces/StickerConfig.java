package com.telrania.groom.interfaces;

/**
 * Told the list position of a sticker whose delete control was used.
 */
public interface StickerConfig {
    void onStickerRemoved(int position);
}
