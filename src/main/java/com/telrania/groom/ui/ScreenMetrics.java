/*
 * Takes the display metrics from the given context's resources when constructed and exposes their
 * width and height in pixels.
 */
package com.telrania.groom.ui;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Gets the screen's width and height.
 */

public class ScreenMetrics {

    private DisplayMetrics metrics;

    public ScreenMetrics(Context context) {
        // Width and height follow the current orientation, so the width is not always the smaller
        // side.
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getWidth() {
        return metrics.widthPixels;
    }

    public int getHeight() {
        return metrics.heightPixels;
    }
}
