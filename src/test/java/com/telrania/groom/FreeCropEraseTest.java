/*
 * Runs FreeCropActivity and EraseCropActivity under Robolectric, passing bitmaps the way the
 * screens pass them: in through FreeCropActivity.sourceBitmap or
 * EraseCropActivity.setSourceBitmap, and out through EraseCropActivity.resultBitmap. touch sends
 * made-up motion events through a view's normal dispatch, and finishWith taps a control and checks
 * the screen closed with RESULT_OK. The lasso test chains the two screens: the erase screen is
 * built with no extras right after the crop applies, and its result shows the lasso's shape. The
 * other tests cover apply with no selection, and a single erase stroke in sticker mode.
 */
package com.telrania.groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telrania.groom.activities.FreeCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The free crop screen and the erase screen, started the way the preview and editing screens
 * start them: bitmaps handed in and out through the static fields.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeCropEraseTest {

    /**
     * Fully opaque, so a pixel equal to it is untouched and a pixel with alpha 0 was cleared.
     */
    private static final int PICTURE = 0xFF3366CC;

    private static Bitmap picture() {
        // A fresh 100 by 100 picture for each test, because the screens keep their bitmaps in
        // static fields that outlive one test.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PICTURE);
        return bitmap;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and meta state is 0; the event is recycled
        // once dispatched, since obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses a screen's done or apply control; the screen ends with RESULT_OK. */
    private static void finishWith(Activity activity, int control) {
        activity.findViewById(control).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void lassoKeepsThePictureInsideAndClearsOutside() {
        FreeCropActivity.sourceBitmap = picture();
        FreeCropActivity activity = Robolectric.buildActivity(FreeCropActivity.class).setup().get();
        View cropView = activity.findViewById(R.id.crop_view);
        // The centre in view coordinates, valid only after setup has laid the view out.
        float cx = cropView.getWidth() / 2f, cy = cropView.getHeight() / 2f;

        // the first finger-up, with the blur bar at its start, begins the selection
        touch(cropView, MotionEvent.ACTION_DOWN, cx, cy);
        touch(cropView, MotionEvent.ACTION_UP, cx, cy);
        // A 200 px square around the centre that stops 10 px short of its first corner, so the
        // path is not closed exactly; the first point is sent again as a move after the down.
        float[][] loop = {{-100, -100}, {100, -100}, {100, 100}, {-100, 100}, {-100, -90}};
        touch(cropView, MotionEvent.ACTION_DOWN, cx + loop[0][0], cy + loop[0][1]);
        for (float[] p : loop)
            touch(cropView, MotionEvent.ACTION_MOVE, cx + p[0], cy + p[1]);
        touch(cropView, MotionEvent.ACTION_UP, cx + loop[4][0], cy + loop[4][1]);
        finishWith(activity, R.id.image_apply);

        // the crop goes on to the erase screen, which hands it on untouched when nothing is erased
        finishWith(Robolectric.buildActivity(EraseCropActivity.class).setup().get(), R.id.image_done);
        Bitmap result = EraseCropActivity.resultBitmap;
        int w = result.getWidth(), h = result.getHeight();
        // The middle of the result lies inside the square and keeps the colour, while pixels 2 px
        // in from two opposite corners lie outside and are transparent.
        assertEquals(PICTURE, result.getPixel(w / 2, h / 2));
        assertEquals(0, Color.alpha(result.getPixel(2, 2)));
        assertEquals(0, Color.alpha(result.getPixel(w - 3, h - 3)));
    }

    @Test
    public void applyWithoutSelectionAsksForACrop() {
        FreeCropActivity.sourceBitmap = picture();
        FreeCropActivity activity = Robolectric.buildActivity(FreeCropActivity.class).setup().get();
        activity.findViewById(R.id.image_apply).performClick();
        assertEquals("Please Crop the Image...", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void strokeClearsThePixelsUnderIt() {
        EraseCropActivity.setSourceBitmap(picture());
        // The sticker flag put in here comes back unchanged in the result intent.
        Intent intent = new Intent().putExtra("isStickerMode", true);
        EraseCropActivity activity = Robolectric.buildActivity(EraseCropActivity.class, intent).setup().get();
        View eraseView = activity.findViewById(R.id.erase_view);
        float y = eraseView.getHeight() / 2f;
        // A horizontal stroke from view x 100 to 220 at mid height; at 3.2 view px per picture px
        // that covers picture x of about 31 to 69 on row 50.
        touch(eraseView, MotionEvent.ACTION_DOWN, 100, y);
        touch(eraseView, MotionEvent.ACTION_MOVE, 220, y);
        touch(eraseView, MotionEvent.ACTION_UP, 220, y);
        finishWith(activity, R.id.image_done);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isStickerMode", false));

        // the 100 px picture fills the 320 px wide view: the stroke runs along its middle row
        Bitmap result = EraseCropActivity.resultBitmap;
        // Picture x 50 lies inside that span, while row 10 above it and x 5 to its left do not, so
        // those keep the colour.
        assertEquals(0, Color.alpha(result.getPixel(50, 50)));
        assertEquals(PICTURE, result.getPixel(50, 10));
        assertEquals(PICTURE, result.getPixel(5, 50));
    }
}
