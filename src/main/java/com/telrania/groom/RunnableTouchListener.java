package com.telrania.groom;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Runs its Runnable when a touch starts on the view, and takes the touch.
 */
public class RunnableTouchListener implements View.OnTouchListener {

    private final Runnable runnable;

    public RunnableTouchListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            runnable.run();
        }
        return true;
    }
}
