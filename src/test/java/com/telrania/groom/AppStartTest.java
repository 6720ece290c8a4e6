package com.telrania.groom;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.telrania.groom.activities.KtMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the stand-in backend, then the app's Application and KtMainActivity; once the
 * promo content has loaded, the main screen is written to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void mainScreenShowsLoadedPromoContent() throws Exception {
        Backend.start();
        KtMainActivity activity = Robolectric.buildActivity(KtMainActivity.class).setup().get();
        ImageView slideshow = activity.findViewById(R.id.image_ad_2);
        RecyclerView banners = activity.findViewById(R.id.rv_banner);
        assertTrue("promo content", Backend.await(() -> slideshow.getDrawable() != null
                && banners.getChildCount() == 2
                && ((ImageView) banners.getChildAt(1).findViewById(R.id.ivBanner)).getDrawable() != null));

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        int[] at = new int[2];
        slideshow.getLocationInWindow(at);
        int[] pixel = new int[1];
        // one of the slideshow's promo images (stubs/parseserver/data/images/promo_*.png) is on screen,
        // once Picasso has faded it in (a fresh image takes 200 ms)
        boolean promo = Backend.await(() -> {
            screen.draw(new Canvas(picture));
            pixel[0] = picture.getPixel(at[0] + slideshow.getWidth() / 2, at[1] + slideshow.getHeight() / 2);
            return pixel[0] == 0xFF3F51B5 || pixel[0] == 0xFF009688 || pixel[0] == 0xFFFF9800;
        });
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen written to " + png.getAbsolutePath());
        assertTrue(Integer.toHexString(pixel[0]), promo);
    }
}
