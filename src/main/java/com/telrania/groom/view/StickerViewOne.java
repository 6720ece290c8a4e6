/*
 * A FrameLayout sticker whose content comes from the subclass's getMainView, with a delete control
 * at its top left and a resize control at its bottom right. The content is inset by half a control
 * on each side, so the controls overlap its edge. build runs from every constructor, adding the
 * main view first so the controls are drawn over it, and giving the sticker a square default size.
 * getMainView runs inside the superclass constructor, before a subclass's own fields are
 * initialised, so it cannot rely on them.
 */
package com.telrania.groom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrania.groom.R;
import com.telrania.groom.activities.BackgroundsActivity;
import com.telrania.groom.interfaces.StickerConfig;
import com.telrania.groom.interfaces.StickerPosition;

/**
 * A sticker placed on the picture: the subclass's main view, with a delete control at its top left
 * and a resize control at its bottom right. Dragging it moves it and dragging the resize control
 * resizes it; the delete control removes it and reports its position among its parent's children
 * to the StickerConfig. A touch makes it BackgroundsActivity's selected sticker and tells the
 * StickerPosition.
 */
public abstract class StickerViewOne extends FrameLayout {

    /**
     * Both callbacks stay null when built from attributes, and every call checks them.
     */
    private StickerConfig config;
    private StickerPosition position;
    private ImageView deleteControl;
    private ImageView resizeControl;
    /**
     * Shared by dragging and resizing. Each handler sets these fields on its own down before
     * reading them on moves.
     */
    private float downX, downY, downViewX, downViewY;
    private int downWidth, downHeight;

    public StickerViewOne(Context context, AttributeSet attrs) {
        super(context, attrs);
        build(context);
    }

    public StickerViewOne(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        build(context);
    }

    public StickerViewOne(Context context, StickerConfig config, StickerPosition position) {
        super(context);
        this.config = config;
        this.position = position;
        build(context);
    }

    /**
     * The sticker's content, added once when the sticker is built.
     */
    public abstract View getMainView();

    @SuppressLint("ClickableViewAccessibility")
    private void build(Context context) {
        // 30 dp, for example 60 pixels at density 2.
        int controlSize = (int) (30 * context.getResources().getDisplayMetrics().density);
        LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Half a control on every side, for example a 30-pixel inset for 60-pixel controls.
        mainParams.setMargins(controlSize / 2, controlSize / 2, controlSize / 2, controlSize / 2);
        addView(getMainView(), mainParams);

        deleteControl = new ImageView(context);
        deleteControl.setImageResource(R.drawable.icon_sticker_delete);
        addView(deleteControl, new LayoutParams(controlSize, controlSize, Gravity.TOP | Gravity.START));
        deleteControl.setOnClickListener(v -> delete());

        resizeControl = new ImageView(context);
        resizeControl.setImageResource(R.drawable.icon_resize);
        addView(resizeControl, new LayoutParams(controlSize, controlSize, Gravity.BOTTOM | Gravity.END));
        resizeControl.setOnTouchListener(this::onResizeTouch);

        // The default size is four controls square, for example 240×240 pixels at density 2.
        setLayoutParams(new LayoutParams(controlSize * 4, controlSize * 4));
    }

    public void showControls() {
        deleteControl.setVisibility(VISIBLE);
        resizeControl.setVisibility(VISIBLE);
    }

    public void hideControls() {
        // GONE hides the controls and stops them taking touches.
        deleteControl.setVisibility(GONE);
        resizeControl.setVisibility(GONE);
    }

    private void delete() {
        ViewGroup parent = (ViewGroup) getParent();
        // The index is read before removal, so it is the sticker's position in the parent as it
        // was before it left.
        int index = parent.indexOfChild(this);
        parent.removeView(this);
        if (config != null)
            config.onStickerRemoved(index);
    }

    /**
     * Down selects this sticker; a move drags it by the finger's travel on the screen.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because setX moves this view, and coordinates
                // relative to the view would shift with it.
                downX = event.getRawX();
                downY = event.getRawY();
                downViewX = getX();
                downViewY = getY();
                // A static child index. It goes stale if an earlier sibling is later removed.
                BackgroundsActivity.selectedStickerIndex = ((ViewGroup) getParent()).indexOfChild(this);
                if (position != null)
                    position.onPositionChanged();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a down at raw x 100 with the view at x 50, then a move to raw x
                // 130, puts the view at x 80.
                setX(downViewX + event.getRawX() - downX);
                setY(downViewY + event.getRawY() - downY);
                break;
        }
        // Consuming every event keeps the whole gesture on this sticker.
        return true;
    }

    private boolean onResizeTouch(View v, MotionEvent event) {
        ViewGroup.LayoutParams params = getLayoutParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                downWidth = params.width;
                downHeight = params.height;
                break;
            case MotionEvent.ACTION_MOVE:
                // The new size is the down size plus the finger's raw travel, floored at twice the
                // control's size. For example, from 240 with a -200 move and 60-pixel controls,
                // the width becomes 120, not 40.
                params.width = Math.max(resizeControl.getWidth() * 2, downWidth + (int) (event.getRawX() - downX));
                params.height = Math.max(resizeControl.getHeight() * 2, downHeight + (int) (event.getRawY() - downY));
                // Setting the params again asks the parent to lay out the sticker at its new size.
                setLayoutParams(params);
                break;
        }
        // The control consumes the gesture, so the sticker's own onTouchEvent never sees it and
        // resizing does not also drag.
        return true;
    }
}
