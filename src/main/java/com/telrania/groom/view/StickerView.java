/*
 * Draws one sticker bitmap through a matrix that starts centred and shrunk to fit, then is changed
 * by touch. A down first checks the delete control, then tests the touch against the sticker
 * through the inverse matrix. Each move post-multiplies translate, scale and rotate onto the
 * matrix. track records the fingers after every event, so the next move applies only the change
 * since then. The listener, when set, is told of deletes, selections and every change.
 */
package com.telrania.groom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;

import com.telrania.groom.R;

/**
 * One sticker bitmap drawn under a matrix: one finger moves it, two fingers scale and rotate it.
 * In edit mode it shows its frame and a delete control on its top-left corner. Touches that miss
 * it are left to the views below.
 */
public class StickerView extends View {

    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path frame = new Path();
    /**
     * Decoded once. Its width also sets the radius of the delete hit area.
     */
    private final Bitmap deleteIcon;

    private Bitmap bitmap;
    /**
     * May stay null, and every call site checks it.
     */
    private OperationListener listener;
    // A new sticker is the selected one, so it starts in edit mode.
    private boolean editMode = true, placed;

    // Where the fingers were at the last event: one finger's point, or two fingers' midpoint,
    // distance and angle.
    private float lastX, lastY, lastDistance, lastAngle;

    public StickerView(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp line, for example 6 pixels at density 3.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_sticker_delete);
    }

    /**
     * A new bitmap keeps the sticker's place; the first one is centred, shrunk to fit the view.
     */
    public void setBitmap(Bitmap bitmap) {
        // place() does nothing once the sticker has been placed or before the view has a width. In
        // the second case, onSizeChanged centres it later.
        this.bitmap = bitmap;
        place();
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        invalidate();
    }

    /**
     * 0 (invisible) to 255 (opaque).
     */
    public void setOpacity(int opacity) {
        // Only the bitmap is drawn with this paint, so the frame and delete icon stay fully opaque
        // at any opacity.
        paint.setAlpha(opacity);
        invalidate();
    }

    public int getOpacity() {
        return paint.getAlpha();
    }

    /**
     * Tints the sticker: its pixels are multiplied by the colour.
     */
    public void setPaintColor(int color) {
        // Each channel, alpha included, is multiplied by the colour's. For example, white leaves
        // the sticker unchanged, while 0xFFFF0000 keeps only its red channel.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        invalidate();
    }

    public void clearPaintColor() {
        // Removes only the tint; the opacity set on the same paint stays.
        paint.setColorFilter(null);
        invalidate();
    }

    /**
     * The scale is capped at 1, so a sticker is shrunk but never enlarged. An 800×400 bitmap in a
     * 400×400 view gets scale 0.5, size 400×200 and offset (0, 100). A 100×100 bitmap gets scale 1
     * and offset (150, 150).
     */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0) return;
        float scale = Math.min(1f, Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()));
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Centres a bitmap that was set before layout. Once the sticker is placed, later size
        // changes leave the matrix alone.
        place();
    }

    /**
     * The bitmap's corners on the view, clockwise from the top-left.
     */
    private float[] corners() {
        // Index 0 and 1 stay the bitmap's own top-left corner wherever rotation carries it, which
        // is where the delete icon and its hit test go.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /**
     * Maps the touch back into bitmap pixels, so the test follows any scale and rotation exactly.
     * Transparent pixels inside the rectangle still count as a hit.
     */
    private boolean isOnSticker(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] < bitmap.getWidth() && point[1] < bitmap.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, paint);
        if (editMode) {
            float[] corners = corners();
            // The frame follows the mapped corners, so it turns and scales with the sticker.
            frame.reset();
            frame.moveTo(corners[0], corners[1]);
            frame.lineTo(corners[2], corners[3]);
            frame.lineTo(corners[4], corners[5]);
            frame.lineTo(corners[6], corners[7]);
            frame.close();
            canvas.drawPath(frame, framePaint);
            // The icon is centred on the top-left corner at its decoded size; it does not scale
            // with the sticker.
            canvas.drawBitmap(deleteIcon, corners[0] - deleteIcon.getWidth() / 2f, corners[1] - deleteIcon.getHeight() / 2f, null);
        }
    }

    /**
     * Remembers the fingers of the event, leaving out the one that is lifting (-1 for none).
     */
    private void track(MotionEvent event, int lifting) {
        // Picks the first two pointer indices other than the lifting one. For example, with
        // pointers 0, 1 and 2, lifting 0 gives 1 and 2, lifting 1 gives 0 and 2, and -1 gives 0
        // and 1.
        int first = lifting == 0 ? 1 : 0;
        int second = lifting == first + 1 ? first + 2 : first + 1;
        lastX = event.getX(first);
        lastY = event.getY(first);
        // With a single finger, distance and angle keep their old values. A second finger's down
        // re-tracks them before any two-finger move reads them.
        if (second < event.getPointerCount()) {
            float dx = event.getX(second) - lastX, dy = event.getY(second) - lastY;
            lastDistance = (float) Math.hypot(dx, dy);
            lastAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
            // Stores the midpoint, because two-finger moves pivot and translate around it.
            lastX += dx / 2;
            lastY += dy / 2;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false lets the touch reach the views below.
                if (bitmap == null) return false;
                float[] corners = corners();
                // The delete hit area is a circle of half the icon's width around the top-left
                // corner. It is checked before the sticker hit test, so the part of the icon
                // outside the bitmap still works. It is active only in edit mode.
                if (editMode && Math.hypot(event.getX() - corners[0], event.getY() - corners[1]) <= deleteIcon.getWidth() / 2f) {
                    if (listener != null) listener.onDelete(this);
                    return true;
                }
                // A down that misses the sticker is declined, so none of that gesture's later
                // events come here.
                if (!isOnSticker(event.getX(), event.getY())) return false;
                if (listener != null) listener.onSelect(this);
                track(event, -1);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Re-tracking when a finger joins makes the next move measure from the new pair
                // instead of jumping.
                track(event, -1);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Leaves out the lifting finger, so the remaining finger becomes the baseline and
                // the sticker does not jump.
                track(event, event.getActionIndex());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only pointers 0 and 1 are read, so any third finger is ignored.
                float x = event.getX(0), y = event.getY(0);
                if (event.getPointerCount() > 1) {
                    float dx = event.getX(1) - x, dy = event.getY(1) - y;
                    float midX = x + dx / 2, midY = y + dy / 2;
                    float distance = (float) Math.hypot(dx, dy);
                    // The sticker follows the midpoint's travel, then scales and rotates about the
                    // new midpoint. For example, fingers going from 100 to 150 pixels apart scale
                    // it by 1.5, and an angle going from 0 to 30 degrees turns it 30 degrees
                    // clockwise, since y points down.
                    matrix.postTranslate(midX - lastX, midY - lastY);
                    // The guard skips scaling when the last distance was zero, which would divide
                    // by zero.
                    if (lastDistance > 0) matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                    matrix.postRotate((float) Math.toDegrees(Math.atan2(dy, dx)) - lastAngle, midX, midY);
                } else {
                    matrix.postTranslate(x - lastX, y - lastY);
                }
                // Re-tracking after every move keeps each change incremental.
                track(event, -1);
                invalidate();
                if (listener != null) listener.onStickerChanged(this);
                return true;
            default:
                // Up, cancel and other actions are consumed without changing the matrix.
                return true;
        }
    }

    public interface OperationListener {
        void onDelete(StickerView stickerView);

        void onSelect(StickerView stickerView);

        void onStickerChanged(StickerView stickerView);
    }
}
