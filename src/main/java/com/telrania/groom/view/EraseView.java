/*
 * Displays a bitmap fitted and centred, and lets finger strokes clear its pixels. setBitmap keeps
 * a mutable copy with its own canvas. fitBitmap computes the picture-to-view matrix and its
 * inverse whenever the bitmap or the view size changes. Each touch is mapped through that inverse,
 * so strokes are drawn in the bitmap's own pixels and getBitmap returns the edited copy at full
 * resolution.
 */
package com.telrania.groom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows one picture fitted and centred in the view. Finger strokes clear its pixels to
 * transparent.
 */
public class EraseView extends View {

    /**
     * Brush width in view pixels, whatever the picture's scale.
     */
    private static final float BRUSH_SIZE = 40;

    private Bitmap bitmap;
    /**
     * Draws straight into the bitmap copy, so each stroke changes its pixels permanently.
     */
    private Canvas bitmapCanvas;
    private Paint erasePaint;

    /**
     * imageMatrix maps the picture into the view; touchMatrix maps touches back onto the picture.
     */
    private Matrix imageMatrix, touchMatrix;
    /**
     * The previous touch point, already in bitmap coordinates, which a move uses as the start of
     * its line.
     */
    private float lastX, lastY;

    public EraseView(Context context) {
        super(context);
        init();
    }

    public EraseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EraseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);

        imageMatrix = new Matrix();
        touchMatrix = new Matrix();
    }

    /**
     * Returns early until both a bitmap and a measured size exist. It is called from both
     * setBitmap and onSizeChanged, so whichever of them comes second sets the matrices.
     */
    private void fitBitmap() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;

        // CENTER keeps the aspect ratio. For example, a 1000×500 bitmap in a 500×500 view gets
        // scale 0.5 and is drawn 500×250, shifted down by 125.
        imageMatrix.setRectToRect(
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()),
                Matrix.ScaleToFit.CENTER
        );
        imageMatrix.invert(touchMatrix);
        // Mapping the radius through the inverse converts the view-pixel brush into bitmap pixels.
        // At scale 0.5, the stroke is 80 bitmap pixels wide, so it looks 40 pixels wide on screen.
        erasePaint.setStrokeWidth(touchMatrix.mapRadius(BRUSH_SIZE));
    }

    /**
     * The erased picture, at the size it was handed in.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Strokes erase a mutable copy, so the caller's bitmap stays as it was.
     */
    public void setBitmap(Bitmap source) {
        // Canvas needs a mutable bitmap, and ARGB_8888 gives it an alpha channel, so the CLEAR
        // paint can make pixels transparent.
        bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        bitmapCanvas = new Canvas(bitmap);
        fitBitmap();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap != null)
            canvas.drawBitmap(bitmap, imageMatrix, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Declining the down without a bitmap means this view is not sent the rest of that
        // gesture.
        if (bitmap == null)
            return false;

        float[] point = {event.getX(), event.getY()};
        touchMatrix.mapPoints(point);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A tap alone erases a round dot, because the stroke cap is ROUND.
                bitmapCanvas.drawPoint(point[0], point[1], erasePaint);
                break;

            case MotionEvent.ACTION_MOVE:
                // Joins the previous point to this one, so fast moves leave no gaps. Other
                // actions, such as up, only update the last point and redraw.
                bitmapCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
                break;
        }

        lastX = point[0];
        lastY = point[1];
        invalidate();

        return true;
    }

}
