/*
 * Drives the filters screen, opened with an intent whose "path" extra names a photo file, and
 * checks the pixel at (5, 5) of the shown image. An effect tap is compared with the same filter
 * run directly through GPUImage and FilterFactory, position 0 must restore the photo, and done
 * must start the final screen with the filtered picture in SaveBitmapService.bitmap. A path that
 * cannot be read makes the screen toast and finish.
 */
package com.telrania.groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.telrania.groom.activities.FiltersActivity;
import com.telrania.groom.activities.KtFinalActivity;
import com.telrania.groom.applicationClasses.FilterFactory;
import com.telrania.groom.services.SaveBitmapService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/** The filters screen opened as the preview screen opens it: an intent with the photo's "path". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersActivityTest {

    /**
     * The flat colour of the 20 x 20 test photo; any change to pixel (5, 5) shows a filter was
     * applied.
     */
    private static final int PHOTO = 0xFF808040;

    private static FiltersActivity open(File photo) {
        Intent intent = new Intent().putExtra("path", photo.getPath());
        return Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
    }

    private static int shownPixel(FiltersActivity activity) {
        ImageView image = activity.findViewById(R.id.image_filters_main);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(5, 5);
    }

    /**
     * The strip is scrolled and the looper idled so the row is bound before its holder is looked
     * up and its effect image clicked.
     */
    private static void clickEffect(FiltersActivity activity, int position) {
        RecyclerView strip = activity.findViewById(R.id.rv_effects);
        strip.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.civ_effects).performClick();
    }

    @Test
    public void effectChangesThePhotoAndDoneHandsItToTheFinalScreen() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FiltersActivity activity = open(photo);
        assertEquals(PHOTO, shownPixel(activity));

        // position 3 is the third filter, ACV_DANLAN
        clickEffect(activity, 3);
        // The expected colour comes from running the same filter on the same bitmap outside the
        // screen, so the check does not depend on hand-coded pixel values.
        GPUImage expected = new GPUImage(activity);
        expected.setImage(bitmap);
        expected.setFilter(FilterFactory.createFilter(activity, FilterFactory.FilterType.ACV_DANLAN));
        int filtered = expected.getBitmapWithFilterApplied().getPixel(5, 5);
        assertNotEquals(PHOTO, filtered);
        assertEquals(filtered, shownPixel(activity));
        // position 0 takes the effect off again
        clickEffect(activity, 0);
        assertEquals(PHOTO, shownPixel(activity));

        // Position 24 must also change the photo; done then hands over exactly the pixel the
        // screen showed.
        clickEffect(activity, 24);
        int last = shownPixel(activity);
        assertNotEquals(PHOTO, last);
        activity.findViewById(R.id.image_effects_done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KtFinalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(last, SaveBitmapService.bitmap.getPixel(5, 5));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadablePathIsNotSupported() {
        // A file under a nonexistent folder cannot be decoded, so the screen toasts and finishes
        // instead of showing an image.
        FiltersActivity activity = open(new File("/nonexistent/photo.jpg"));
        assertEquals("image is not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
