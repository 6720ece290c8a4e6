/*
 * Keeps an ordered list of stickers drawn back to front, plus one selected sticker that takes
 * drags and owns the corner icons. On a down, onTouchEvent records the touch point and the
 * selected sticker's matrix and mapped centre. Each later move rebuilds the matrix from that
 * snapshot, either by translation in drag or through an icon event that calls
 * zoomAndRotateCurrentSticker, so moves never compound. On finger-up the listener hears of a
 * drag's end, a double tap or a click. The listener is called with no null check, so it must be
 * set before stickers are added or touched.
 */
package com.TextSticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows stickers over what lies beneath it. A touch on a sticker selects it (framed, with the icons
 * at its corners) and a drag moves it; a touch on an icon runs the icon's event; a touch elsewhere
 * drops the selection and passes on to the views beneath. The listener hears each operation.
 */
public class StickerView extends View {

    /**
     * For drags, zooms and flips, the specific callback runs first and onStickerChanged runs right
     * after it.
     */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        /**
         * After a drag, zoom or flip of the selected sticker.
         */
        void onStickerChanged();
    }

    /**
     * Kept in drawing order; the last sticker is topmost and is the first that findSticker tests.
     */
    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * The list given to setIcons is kept as is, not copied.
     */
    private List<StickerIcon> icons = new ArrayList<>();
    /**
     * The selected sticker, or null. It is set by addSticker and by a down that misses the icons,
     * and cleared by removeCurrentSticker.
     */
    private Sticker handlingSticker;
    /**
     * The icon hit at the down; it receives that gesture's move and up and is cleared on up.
     */
    private StickerIcon currentIcon;
    private boolean locked;
    private boolean constrained;
    private OnStickerOperationListener listener;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * downMatrix and downCenter snapshot the selected sticker at the down; zoom and drag always
     * start again from them.
     */
    private final Matrix downMatrix = new Matrix();
    private PointF downCenter;
    private float downX, downY;
    /**
     * Becomes true once the finger passes the touch slop and stays true until the next down.
     */
    private boolean moved;
    /**
     * The last sticker clicked and the event time of that click, used to detect a double tap.
     */
    private Sticker lastClicked;
    private long lastClickTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        // 2 dp in pixels, e.g. 6 px at density 3.
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /**
     * A locked view shows no frame or icons and takes no touches.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /**
     * A constrained view keeps each dragged sticker's centre within its bounds.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public Sticker getCurrentSticker() {
        return handlingSticker;
    }

    /**
     * Adds the sticker at the view's centre, half the view's size, and selects it.
     */
    public void addSticker(Sticker sticker) {
        // The view must already be laid out and the sticker must have a nonzero size. E.g. a
        // 1000x800 view and a 500x100 sticker give scale min(2, 8) / 2 = 1 and an offset of (250,
        // 350).
        float scale = Math.min(getWidth() / (float) sticker.getWidth(), getHeight() / (float) sticker.getHeight()) / 2;
        // setScale replaces any earlier matrix, so a re-added sticker loses its old placement.
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2,
                (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        handlingSticker = sticker;
        listener.onStickerAdded(sticker);
        invalidate();
    }

    void removeCurrentSticker() {
        if (handlingSticker == null)
            return;
        Sticker removed = handlingSticker;
        // Sticker does not override equals, so this removes this exact instance.
        stickers.remove(removed);
        handlingSticker = null;
        listener.onStickerDeleted(removed);
        invalidate();
    }

    void flipCurrentSticker(boolean horizontally) {
        if (handlingSticker == null)
            return;
        // Only the flag changes; onDraw mirrors the sticker about its own centre, so its corners
        // and hit area stay the same.
        if (horizontally)
            handlingSticker.flippedHorizontally = !handlingSticker.flippedHorizontally;
        else
            handlingSticker.flippedVertically = !handlingSticker.flippedVertically;
        listener.onStickerFlipped(handlingSticker);
        listener.onStickerChanged();
        invalidate();
    }

    /**
     * Scales the sticker by how much farther the touch is from its centre than at the down, and
     * turns it by the angle the touch has swept round the centre.
     */
    void zoomAndRotateCurrentSticker(MotionEvent event) {
        // Example: a down 100 px from the centre moved to 150 px scales by 1.5, and a sweep from
        // 0° to 90° rotates by 90°. Both use the centre fixed at the down.
        float oldDistance = (float) Math.hypot(downX - downCenter.x, downY - downCenter.y);
        float newDistance = (float) Math.hypot(event.getX() - downCenter.x, event.getY() - downCenter.y);
        double oldAngle = Math.atan2(downY - downCenter.y, downX - downCenter.x);
        double newAngle = Math.atan2(event.getY() - downCenter.y, event.getX() - downCenter.x);
        // Starting from the snapshot makes the result depend only on the current touch.
        handlingSticker.matrix.set(downMatrix);
        handlingSticker.matrix.postScale(newDistance / oldDistance, newDistance / oldDistance, downCenter.x, downCenter.y);
        handlingSticker.matrix.postRotate((float) Math.toDegrees(newAngle - oldAngle), downCenter.x, downCenter.y);
    }

    /**
     * The matrix was already set during the moves; this call only notifies the listener.
     */
    void zoomFinished() {
        listener.onStickerZoomFinished(handlingSticker);
        listener.onStickerChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            // Applied after the matrix, in the sticker's own coordinates. With width 200, x maps
            // to 200 − x.
            canvas.scale(sticker.flippedHorizontally ? -1 : 1, sticker.flippedVertically ? -1 : 1,
                    sticker.getWidth() / 2f, sticker.getHeight() / 2f);
            sticker.draw(canvas);
            canvas.restore();
        }
        if (locked || handlingSticker == null)
            return;
        float[] c = handlingSticker.getMappedCorners();
        // Segments join the corners left top to right top to right bottom to left bottom and back
        // to left top.
        canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[6], c[7],
                c[6], c[7], c[4], c[5], c[4], c[5], c[0], c[1]}, borderPaint);
        for (StickerIcon icon : icons)
            icon.draw(canvas, c);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views beneath.
        if (locked)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                // Icons are tested first, so a touch on an icon keeps the current selection even
                // if another sticker lies under it.
                currentIcon = findIcon(downX, downY);
                if (currentIcon == null)
                    handlingSticker = findSticker(downX, downY);
                // Redraws before the early return so that a dropped selection loses its frame.
                invalidate();
                // Refusing the down means no move or up of this gesture arrives here.
                if (handlingSticker == null)
                    return false;
                downMatrix.set(handlingSticker.matrix);
                downCenter = handlingSticker.getMappedCenter();
                if (currentIcon != null)
                    currentIcon.iconEvent.onActionDown(this, event);
                else
                    listener.onStickerTouchedDown(handlingSticker);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                    moved = true;
                if (currentIcon != null)
                    currentIcon.iconEvent.onActionMove(this, event);
                else if (moved)
                    drag(event);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null)
                    currentIcon.iconEvent.onActionUp(this, event);
                else if (moved) {
                    listener.onStickerDragFinished(handlingSticker);
                    listener.onStickerChanged();
                } else if (handlingSticker == lastClicked
                        && event.getEventTime() - lastClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                    lastClicked = null;
                    listener.onStickerDoubleTapped(handlingSticker);
                } else {
                    lastClicked = handlingSticker;
                    lastClickTime = event.getEventTime();
                    listener.onStickerClicked(handlingSticker);
                }
                currentIcon = null;
                invalidate();
                return true;
        }
        // Any other action is taken but changes nothing.
        return true;
    }

    private void drag(MotionEvent event) {
        float dx = event.getX() - downX, dy = event.getY() - downY;
        if (constrained) {
            // Clamps so that the centre lands inside the view. E.g. centre x 50 with dx −80 gives
            // 0 − 50 = −50.
            dx = Math.max(0, Math.min(getWidth(), downCenter.x + dx)) - downCenter.x;
            dy = Math.max(0, Math.min(getHeight(), downCenter.y + dy)) - downCenter.y;
        }
        handlingSticker.matrix.set(downMatrix);
        handlingSticker.matrix.postTranslate(dx, dy);
    }

    /**
     * Only the selected sticker has icons; when icons overlap, the first in list order wins.
     */
    private StickerIcon findIcon(float x, float y) {
        if (handlingSticker == null)
            return null;
        float[] corners = handlingSticker.getMappedCorners();
        for (StickerIcon icon : icons)
            if (icon.isHit(corners, x, y))
                return icon;
        return null;
    }

    /**
     * The topmost sticker under the point, or null.
     */
    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--)
            if (stickers.get(i).contains(x, y))
                return stickers.get(i);
        return null;
    }
}
