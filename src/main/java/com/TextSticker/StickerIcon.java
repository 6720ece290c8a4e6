package com.TextSticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * A control drawn at one corner of the selected sticker; a touch on it runs its event.
 */
public class StickerIcon {

    /**
     * What a touch on an icon does; each step gets the view and the touch.
     */
    public interface Event {
        default void onActionDown(StickerView stickerView, MotionEvent event) {
        }

        default void onActionMove(StickerView stickerView, MotionEvent event) {
        }

        default void onActionUp(StickerView stickerView, MotionEvent event) {
        }
    }

    /**
     * Corners, in the order of Sticker.getMappedCorners.
     */
    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    private final Drawable drawable;
    private final int gravity;
    private final int radius;
    Event iconEvent;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
        radius = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() / 3 : 20;
    }

    public void setIconEvent(Event iconEvent) {
        this.iconEvent = iconEvent;
    }

    void draw(Canvas canvas, float[] corners) {
        int x = (int) corners[gravity * 2], y = (int) corners[gravity * 2 + 1];
        drawable.setBounds(x - radius, y - radius, x + radius, y + radius);
        drawable.draw(canvas);
    }

    boolean isHit(float[] corners, float x, float y) {
        float dx = x - corners[gravity * 2], dy = y - corners[gravity * 2 + 1];
        return dx * dx + dy * dy <= radius * radius;
    }
}
