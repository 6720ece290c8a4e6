/*
 * Displays a picture scaled and centred within the screen area below the action bar, and lets the
 * user paint translucent colour strokes over it or paint back the pixels captured at the first
 * touch. setBitmap fixes the image rectangle (offsets, size and clip path) that the drawing and
 * touch code share. setShader arms a coloured brush and setNoneShader disarms it; startDrawing
 * freezes the current on-screen result into displayBitmap and switches the brush to a shader of
 * snapshotBitmap. Touch events only extend strokePath, and onDraw paints the displayed bitmap and
 * then the path clipped to the image rectangle.
 */
package com.telrania.groom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

public class BeautyView extends View {

    /**
     * Drawable area in pixels: full screen width, and screen height minus the action bar height,
     * taken from display metrics rather than the view's measured size.
     */
    private float viewWidth, viewHeight;
    /**
     * Top-left corner of the scaled image inside the view, set by setBitmap.
     */
    private float imageOffsetX, imageOffsetY;

    /**
     * imageBitmap is the scaled picture; displayBitmap is what onDraw paints, either that picture
     * or, in snapshot mode, a full-view capture; snapshotBitmap is the capture used as the
     * restoring brush's shader.
     */
    private Bitmap imageBitmap, displayBitmap, snapshotBitmap;

    private Path strokePath, clipPath;
    private Paint strokePaint;
    private Context context;

    /**
     * isDrawing lets touches extend the stroke; isSnapshotMode means displayBitmap is a full-view
     * capture drawn at 0,0 instead of at the image offset. snapshotCount only guards the one-time
     * capture in onTouchEvent.
     */
    private boolean isDrawing, isSnapshotMode;
    private int snapshotCount;

    public BeautyView(Context context) {
        super(context);
        init(context);
    }

    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        viewWidth = metrics.widthPixels;
        viewHeight = metrics.heightPixels - getActionBarHeight();

        strokePath = new Path();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(50);
        strokePaint.setColor(Color.parseColor("#88782D30"));

        clipPath = new Path();
    }

    /**
     * Strict bounds test against the image rectangle, so a touch exactly on an edge counts as
     * outside. It reads imageBitmap, so setBitmap must have run first.
     */
    private boolean isInsideImage(float x, float y) {
        return x > imageOffsetX && x < imageOffsetX + imageBitmap.getWidth() &&
                y > imageOffsetY && y < imageOffsetY + imageBitmap.getHeight();
    }

    /**
     * Resolves the theme's actionBarSize to pixels, or 0 when the theme does not define it.
     */
    private int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }

    /**
     * Bakes every stroke shown so far into a full-view capture, then paints with the snapshot's
     * pixels, so new strokes reveal what was on screen at the first touch. The shader works in
     * view coordinates, matching the 0,0 placement of the capture in snapshot mode.
     */
    public void startDrawing() {
        isDrawing = true;

        setDrawingCacheEnabled(true);
        displayBitmap = Bitmap.createBitmap(getDrawingCache());
        setDrawingCacheEnabled(false);

        isSnapshotMode = true;

        strokePath.reset();
        // Resetting the paint clears the colour, alpha and shader left by setShader, so width and
        // style have to be set again.
        strokePaint.reset();
        strokePaint.setStrokeWidth(50);
        strokePaint.setStyle(Paint.Style.STROKE);

        // Before the first touch there are no strokes, so the capture just taken is the picture.
        if (snapshotBitmap == null) snapshotBitmap = displayBitmap;
        strokePaint.setShader(new BitmapShader(snapshotBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        invalidate();
    }

    /**
     * Captures the whole view, then cuts out the image rectangle so the result has the picture's
     * size with the strokes on it. If the cut fails, for example before setBitmap has run or when
     * the rectangle falls outside the capture, it shows a toast and returns null.
     */
    public Bitmap getBitmap() {
        setDrawingCacheEnabled(true);
        Bitmap resultBitmap = Bitmap.createBitmap(getDrawingCache());

        try {
            resultBitmap = Bitmap.createBitmap(resultBitmap, (int) imageOffsetX, (int) imageOffsetY, imageBitmap.getWidth(), imageBitmap.getHeight());
        } catch (Exception e) {
            resultBitmap = null;
            Toast.makeText(context, "Unable to save Image", Toast.LENGTH_SHORT).show();
        }

        return resultBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (displayBitmap != null) {
            // A snapshot already holds the image at its offset, so it is drawn at 0,0; otherwise
            // the plain image is drawn at the offset.
            canvas.drawBitmap(displayBitmap, isSnapshotMode ? 0 : imageOffsetX, isSnapshotMode ? 0 : imageOffsetY, null);
            // Clipping after the bitmap is drawn keeps strokes inside the image rectangle while
            // leaving the bitmap itself unclipped.
            canvas.clipPath(clipPath);
            canvas.drawPath(strokePath, strokePaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Takes one capture on the very first touch, before any stroke exists, for startDrawing to
        // use as the restoring brush.
        if (snapshotCount == 0) {
            setDrawingCacheEnabled(true);
            snapshotBitmap = Bitmap.createBitmap(getDrawingCache());
            setDrawingCacheEnabled(false);

            snapshotCount++;
        }

        if (isDrawing) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Points outside the image are ignored and return before invalidate, so
                    // nothing is redrawn for them.
                    if (isInsideImage(event.getX(), event.getY()))
                        strokePath.moveTo(event.getX(), event.getY());
                    else
                        return true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isInsideImage(event.getX(), event.getY())) {
                        strokePath.lineTo(event.getX(), event.getY());
                    } else
                        return true;
                    break;
                // Up, cancel and other actions return without a redraw; the path keeps its
                // segments until the mode changes.
                default:
                    return true;
            }

            invalidate();
        }

        return true;
    }

    public void setBitmap(Bitmap bitmap) {
        float scale;

        // Landscape or square pictures fit the width, portrait ones the height. Example: with a
        // 1080 by 900 area, a 1000x1000 picture scales by 1.08 to 1080x1080, giving imageOffsetY
        // of -90.
        if (bitmap.getWidth() > bitmap.getHeight() || bitmap.getHeight() <= bitmap.getWidth())
            scale = viewWidth / bitmap.getWidth();
        else
            scale = viewHeight / bitmap.getHeight();

        displayBitmap = Bitmap.createScaledBitmap(
                bitmap, (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale), false
        );

        imageOffsetX = (viewWidth - displayBitmap.getWidth()) / 2;
        imageOffsetY = (viewHeight - displayBitmap.getHeight()) / 2;

        // When the fit overflows, both sides shrink by twice the overflow: the 1080x1080 example
        // becomes 900x900 with offsets 90 and 0.
        if (imageOffsetX < 0 || imageOffsetY < 0) {
            float imageWidth = displayBitmap.getWidth();
            float imageHeight = displayBitmap.getHeight();

            if (imageOffsetX < 0)
                displayBitmap = Bitmap.createScaledBitmap(displayBitmap, (int) (imageWidth - (-imageOffsetX * 2)), (int) (imageHeight - (-imageOffsetX * 2)), false);
            else if (imageOffsetY < 0)
                displayBitmap = Bitmap.createScaledBitmap(displayBitmap, (int) (imageWidth - (-imageOffsetY * 2)), (int) (imageHeight - (-imageOffsetY * 2)), false);

            imageOffsetX = (viewWidth - displayBitmap.getWidth()) / 2;
            imageOffsetY = (viewHeight - displayBitmap.getHeight()) / 2;
        }

        imageBitmap = displayBitmap;
        clipPath.reset();
        // Rectangle that onDraw clips to, keeping strokes on the picture.
        clipPath.addRect(imageOffsetX, imageOffsetY, imageOffsetX + imageBitmap.getWidth(), imageOffsetY + imageBitmap.getHeight(), Path.Direction.CW);

        invalidate();
    }

    /**
     * Stops stroking and, after startDrawing, brings back the plain image in place of the
     * snapshot; the current stroke path is discarded.
     */
    public void setNoneShader() {
        isDrawing = false;

        if (isSnapshotMode) {
            displayBitmap = imageBitmap;
            isSnapshotMode = false;
        }

        strokePath.reset();
        strokePaint.reset();
        strokePaint.setStrokeWidth(50);
        strokePaint.setStyle(Paint.Style.STROKE);

        invalidate();
    }

    /**
     * Arms a coloured brush at alpha 122 of 255. Leaving snapshot mode drops the baked-in strokes,
     * since displayBitmap goes back to the plain image.
     */
    public void setShader(int colorResId) {
        isDrawing = true;

        if (isSnapshotMode) {
            displayBitmap = imageBitmap;
            isSnapshotMode = false;
        }

        strokePath.reset();
        strokePaint.reset();
        strokePaint.setStrokeWidth(50);
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setColor(ContextCompat.getColor(context, colorResId));
        strokePaint.setAlpha(122);

        invalidate();
    }

}
