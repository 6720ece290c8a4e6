/*
 * Shows a picture fitted to the screen area below the action bar, lets the user trace a freehand
 * lasso over it, and builds a soft-edged cut-out of the traced region. Touches first pass through
 * a selecting phase that calls the listener's onReset on each event and ends on an up event once
 * listener.getProgress() returns 8. After that, a down inside the image starts the lasso, moves
 * add points and show a magnifier, and the up closes the outline and blocks new strokes until
 * reset, flip or rotate. cropPoints hold the lasso in view coordinates, and getBitmap turns them
 * into a blurred mask over displayBitmap; applyCrop hands that result to EraseCropActivity and
 * notifies the listener, while setBlur previews it in place.
 */
package com.telrania.groom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telrania.groom.EraseCropActivity;

import java.util.ArrayList;
import java.util.List;

public final class FreeCropView extends View {

    /**
     * originalBitmap is the unrotated source; baseBitmap is the fitted, possibly rotated or
     * flipped image; displayBitmap is what onDraw paints, either baseBitmap or a masked preview;
     * magnifierBitmap is the zoom shown during a stroke and is null otherwise.
     */
    private Bitmap baseBitmap, displayBitmap, magnifierBitmap, originalBitmap;
    private float viewWidth, viewHeight;
    private float imageOffsetX, imageOffsetY;

    /**
     * Lasso vertices in view coordinates, truncated to whole pixels; getBitmap shifts them by the
     * image offset.
     */
    private List<Point> cropPoints;
    private Path cropPath;
    private Paint cropPaint, magnifierPaint;
    /**
     * Start of the current stroke, used to close the outline on the up event.
     */
    private float touchDownX, touchDownY;
    private float magnifierX, magnifierY;

    /**
     * canStartStroke turns false once an outline is closed; isDrawingStroke is true between a
     * valid down and its up; isSelecting marks the initial phase in which touches draw nothing.
     */
    private boolean canStartStroke, isDrawingStroke;
    private boolean isSelecting;

    /**
     * Cumulative rotation in steps of 90, kept between 0 and 270.
     */
    private int rotationDegrees;
    private Context context;
    private CropListener listener;

    /**
     * Blur radius in pixels for the mask edge; setBlur replaces it.
     */
    private float blurRadius = 40;

    public FreeCropView(Context context) {
        super(context);
        init(context);
    }

    public FreeCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FreeCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        cropPoints = new ArrayList<>();
        isSelecting = true;
        canStartStroke = true;
        isDrawingStroke = false;

        this.context = context;

        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        viewWidth = metrics.widthPixels;
        viewHeight = metrics.heightPixels - getActionBarHeight();

        cropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cropPaint.setColor(Color.WHITE);
        cropPaint.setStrokeWidth(10);
        cropPaint.setStyle(Paint.Style.STROKE);
        // Dashed white outline: 10 pixels drawn, 20 skipped.
        cropPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
        cropPath = new Path();

        magnifierPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Previews the cut-out: the outline is dropped and the displayed image becomes the masked
     * baseBitmap. Setting displayBitmap to baseBitmap first means repeated calls mask the unmasked
     * image rather than an earlier preview.
     */
    private void applyBlur() {
        cropPath.reset();
        displayBitmap = baseBitmap;
        displayBitmap = getBitmap();
        invalidate();
    }

    private int getActionBarHeight() {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }

    /**
     * Draws the lasso polygon, softened by the blur mask filter, into a transparent bitmap the
     * size of displayBitmap, then draws displayBitmap with SRC_IN so only pixels under the mask
     * remain, fading out across the blurred edge. The polygon is filled because the paint keeps
     * its default fill style. With no points the mask is empty and the result is fully
     * transparent.
     */
    private Bitmap getBitmap() {
        Bitmap finalBitmap = Bitmap.createBitmap(displayBitmap.getWidth(), displayBitmap.getHeight(), displayBitmap.getConfig());
        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));

        Path maskPath = new Path();

        for (int i = 0; i < cropPoints.size(); i++) {
            // Each point is shifted from view to bitmap coordinates; the first starts the contour
            // and the rest extend it, and the fill closes it back to the start.
            if (i == 0)
                maskPath.moveTo(cropPoints.get(i).x - imageOffsetX, cropPoints.get(i).y - imageOffsetY);
            else
                maskPath.lineTo(cropPoints.get(i).x - imageOffsetX, cropPoints.get(i).y - imageOffsetY);
        }

        canvas.drawPath(maskPath, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(displayBitmap, 0, 0, paint);
        return finalBitmap;
    }

    private void setBitmap(Bitmap bitmap) {
        float scale;

        // Landscape or square pictures fit the width, portrait ones the height. Example: with a
        // 1080 by 900 area, a 1000x1000 picture scales by 1.08 to 1080x1080, so imageOffsetY is
        // -90.
        if (bitmap.getWidth() > bitmap.getHeight() || bitmap.getHeight() <= bitmap.getWidth())
            scale = viewWidth / bitmap.getWidth();
        else
            scale = viewHeight / bitmap.getHeight();

        displayBitmap = Bitmap.createScaledBitmap(
                bitmap,
                (int) (bitmap.getWidth() * scale),
                (int) (bitmap.getHeight() * scale),
                false
        );

        imageOffsetX = (viewWidth - displayBitmap.getWidth()) / 2;
        imageOffsetY = (viewHeight - displayBitmap.getHeight()) / 2;

        // Overflow is removed by shrinking both sides by twice the overflow, turning that
        // 1080x1080 image into 900x900 at offsets 90 and 0.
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

        // Later resets and flips return to this fitted image.
        baseBitmap = displayBitmap;
        invalidate();
    }

    /**
     * Drops the lasso and any masked preview, and allows a new stroke.
     */
    public void reset() {
        canStartStroke = true;
        cropPath.reset();
        cropPoints.clear();
        displayBitmap = baseBitmap;
        invalidate();
    }

    public void flip() {
        canStartStroke = true;
        cropPath.reset();
        cropPoints.clear();

        // Mirrors left to right, except at 90 or 270 degrees, where it mirrors top to bottom. The
        // flip acts on baseBitmap only; rotate rebuilds from originalBitmap, so a following rotate
        // drops it.
        float sx = rotationDegrees == 90 || rotationDegrees == 270 ? 1 : -1;
        float sy = rotationDegrees == 90 || rotationDegrees == 270 ? -1 : 1;

        Matrix matrix = new Matrix();
        matrix.postScale(
                sx /* x-axis*/,
                sy /* y-axis*/,
                baseBitmap.getWidth() / 2,
                baseBitmap.getHeight() / 2
        );

        baseBitmap = Bitmap.createBitmap(
                baseBitmap,
                0, 0,
                baseBitmap.getWidth(),
                baseBitmap.getHeight(),
                matrix,
                true
        );

        displayBitmap = baseBitmap;
        invalidate();
    }

    public void rotate() {
        canStartStroke = true;
        cropPath.reset();
        cropPoints.clear();

        Matrix matrix = new Matrix();
        rotationDegrees += 90;
        // The angle is cumulative and applied to originalBitmap each time, so 180 means two
        // quarter turns from the source, not from the current image.
        matrix.postRotate(rotationDegrees, originalBitmap.getWidth() / 2, originalBitmap.getHeight() / 2);

        // Wrapping happens after the matrix is built, so one turn uses 360, which equals 0, and
        // the stored value stays within 0 to 270.
        if (rotationDegrees == 360) rotationDegrees = 0;

        displayBitmap = Bitmap.createBitmap(
                originalBitmap,
                0, 0,
                originalBitmap.getWidth(),
                originalBitmap.getHeight(),
                matrix,
                true
        );

        // Refits and recentres the rotated image, since width and height swap at 90 and 270
        // degrees, and makes it the new baseBitmap.
        setBitmap(displayBitmap);
        invalidate();
    }

    /**
     * Needs at least one lasso point; otherwise only a toast is shown and neither the activity nor
     * the listener is told.
     */
    public void applyCrop() {

        if (cropPoints.size() > 0) {
            EraseCropActivity.setCroppedBitmap(getBitmap());

            if (listener != null)
                listener.onApply();
        } else {
            showToast("Please Crop the Image...");
        }
    }

    public boolean hasSelection() {
        return cropPoints.size() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (displayBitmap != null) {

            canvas.drawBitmap(displayBitmap, imageOffsetX, imageOffsetY, null);
            // The dashed outline is in view coordinates, the same space as the touch points.
            canvas.drawPath(cropPath, cropPaint);
        }

        if (magnifierBitmap != null)
            canvas.drawBitmap(magnifierBitmap, magnifierX - 100, magnifierY - 300, magnifierPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called on every event of the selecting phase, including the one that ends it.
        if (isSelecting && listener != null)
            listener.onReset();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                if (!isSelecting) {
                    if (canStartStroke) {
                        // Downs on or outside the image edge are ignored, so a lasso always starts
                        // inside the image.
                        if (event.getX() <= imageOffsetX ||
                                event.getX() >= imageOffsetX + displayBitmap.getWidth() ||
                                event.getY() <= imageOffsetY ||
                                event.getY() >= imageOffsetY + displayBitmap.getHeight()) {
                            break;
                        }

                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        // Starting a stroke discards earlier points; cropPath needs no reset here
                        // because reset, flip and rotate, the only calls that re-enable a stroke,
                        // already cleared it.
                        cropPoints.clear();
                        cropPoints.add(new Point((int) event.getX(), (int) event.getY()));
                        isDrawingStroke = true;
                        cropPath.moveTo(event.getX(), event.getY());
                    } else {
                        showToast("Click on Crop Button...");
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                magnifierBitmap = null;

                if (!isSelecting) {
                    if (isDrawingStroke) {
                        // Closes the outline back to the start point and blocks further strokes
                        // until reset, flip or rotate.
                        cropPath.lineTo(touchDownX, touchDownY);
                        canStartStroke = false;
                        isDrawingStroke = false;
                        showToast("Click on Crop Button...");
                    }
                }

                if (isSelecting && listener != null) {
                    // Leaving the selecting phase depends only on the listener's progress value at
                    // an up event.
                    if (listener.getProgress() == 8) isSelecting = false;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (!isSelecting) {
                    // Moves without a valid down, or after the outline has closed, are ignored.
                    if (!isDrawingStroke)
                        break;

                    if (event.getX() > imageOffsetX && event.getX() < imageOffsetX + displayBitmap.getWidth() &&
                            event.getY() > imageOffsetY && event.getY() < imageOffsetY + displayBitmap.getHeight()) {

                        cropPath.lineTo(
                                event.getX(),
                                event.getY()
                        );

                        magnifierBitmap = null;

                        // Only touches more than 50 pixels from every edge of the drawable area
                        // get a magnifier, which keeps the 100x100 capture centred on the finger
                        // within that area; near an edge the magnifier stays hidden because it was
                        // cleared just above.
                        if (!(event.getX() <= 50 || event.getX() >= (viewWidth - 50) ||
                                event.getY() <= 50 || event.getY() >= (viewHeight - 50))) {

                            setDrawingCacheEnabled(true);

                            // magnifier: 100x100 area around the touch point, scaled up to 200x200
                            magnifierBitmap = Bitmap.createScaledBitmap(
                                    Bitmap.createBitmap(
                                            getDrawingCache(),
                                            (int) event.getX() - 50,
                                            (int) event.getY() - 50,
                                            100,
                                            100
                                    ),
                                    200,
                                    200,
                                    false
                            );

                            setDrawingCacheEnabled(false);

                            magnifierX = event.getX();
                            magnifierY = event.getY();
                        }

                        // Moves outside the image add no point, so the outline runs straight to
                        // the next point inside.
                        cropPoints.add(new Point((int) event.getX(), (int) event.getY()));
                    }
                }
                break;
        }

        invalidate();

        return true;
    }

    /**
     * Takes a new radius and at once rebuilds the preview from the current points.
     */
    public void setBlur(int blurLevel) {
        this.blurRadius = blurLevel;
        applyBlur();
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the source for rotate and fits it for display; rotate, flip and the touch bounds
     * checks read the bitmaps this creates.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
        setBitmap(this.originalBitmap);
    }

    /**
     * Callbacks: onReset on each touch in the selecting phase, onApply after the cut-out is handed
     * to EraseCropActivity, and getProgress polled on up events of that phase.
     */
    public interface CropListener {
        void onReset();

        void onApply();

        int getProgress();
    }

}
