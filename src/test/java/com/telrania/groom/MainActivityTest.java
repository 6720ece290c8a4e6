/*
 * Exercises KtMainActivity under Robolectric, with Backend started before each test to answer the
 * screen's requests. The tests wait through Backend.await for views that fill in asynchronously:
 * the promo slideshow, the banner list and the exit dialog's app list. The tests then check the
 * store links these open, falling back to the web store page when no app handles market links.
 * Other tests cover the permissions asked for at start, the native ad, and how the groom and edit
 * buttons reach PreviewActivity online and offline. goOffline clears the active network and
 * affects every screen built after it in the same test.
 */
package com.telrania.groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.telrania.groom.activities.KtMainActivity;
import com.telrania.groom.activities.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The main screen as the app starts it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    /**
     * A null active network is what the screens read as no connection; screens built afterwards
     * show the offline behaviour from their start.
     */
    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Each promo image is a single colour, so the colour of its centre pixel tells which promo is
     * on screen. The cast fails if the view holds anything but a bitmap drawable.
     */
    private static int shownColor(ImageView view) {
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        return drawable.getBitmap().getPixel(drawable.getBitmap().getWidth() / 2, drawable.getBitmap().getHeight() / 2);
    }

    @Test
    public void slideshowShowsEachPromoInTurnAndOpensTheOneOnScreen() throws Exception {
        // refCode 1244's promos in order, by the colour of their images
        int[] colors = {0xFF3F51B5, 0xFF009688, 0xFFFF9800};
        // Parallel to colors: the promo found at index i of colors should open appIds[i].
        String[] appIds = {"com.example.photoframes", "com.example.collagemaker", "com.example.facepaint"};
        KtMainActivity activity = Robolectric.buildActivity(KtMainActivity.class).setup().get();
        ImageView slideshow = activity.findViewById(R.id.image_ad_2);
        assertTrue(Backend.await(() -> slideshow.getDrawable() != null));
        // The test does not assume which promo comes first; it looks up the index of the one
        // showing by its colour.
        int shown = indexOf(colors, shownColor(slideshow));

        slideshow.performClick();
        assertEquals("market://details?id=" + appIds[shown], shadowOf(activity).getNextStartedActivity().getDataString());

        // three seconds later the next promo is on screen, and a tap opens that one
        int next = (shown + 1) % 3;
        // Advances the main looper's clock by three seconds, running the switch the screen posted,
        // then waits for the new image to load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Backend.await(() -> slideshow.getDrawable() != null && shownColor(slideshow) == colors[next]));
        // with no app for market links, the store's web page opens
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, webFilter());
        slideshow.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + appIds[next] + "&hl=en",
                shadowOf(activity).getNextStartedActivity().getDataString());

        goOffline();
        slideshow.performClick();
        assertEquals("Please enable Internet", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Throws with the colour in hex when it matches no promo, so an unexpected image fails with
     * its value shown.
     */
    private static int indexOf(int[] colors, int color) {
        for (int i = 0; i < colors.length; i++) if (colors[i] == color) return i;
        throw new AssertionError(Integer.toHexString(color));
    }

    /**
     * Matches https VIEW intents only, so market links still find no handler while web links do.
     */
    private static IntentFilter webFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        return filter;
    }

    @Test
    public void bannersListTheOtherPackagesOfRefCode1245AndOpenTheirStorePage() throws Exception {
        KtMainActivity activity = Robolectric.buildActivity(KtMainActivity.class).setup().get();
        RecyclerView banners = activity.findViewById(R.id.rv_banner);
        // of four entries, the one without packageId and the app's own are left out
        assertTrue(Backend.await(() -> banners.getChildCount() == 2
                && ((ImageView) banners.getChildAt(1).findViewById(R.id.ivIcon)).getDrawable() != null
                && ((ImageView) banners.getChildAt(1).findViewById(R.id.ivBanner)).getDrawable() != null));
        // The adapter count confirms the list holds two items in all, not just two attached views.
        assertEquals(2, banners.getAdapter().getItemCount());
        assertEquals("Photo Frames", ((TextView) banners.getChildAt(0).findViewById(R.id.tvBannerName)).getText().toString());
        assertEquals("Collage Maker", ((TextView) banners.getChildAt(1).findViewById(R.id.tvBannerName)).getText().toString());

        banners.getChildAt(1).findViewById(R.id.llBanner).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.collagemaker&hl=en",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backShowsTheExitDialogWithTheOtherAppsOfRefCode535() throws Exception {
        KtMainActivity activity = Robolectric.buildActivity(KtMainActivity.class).setup().get();
        // the app's own entry of the four is left out
        assertTrue(Backend.await(() -> {
            activity.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing();
        }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView apps = dialog.findViewById(R.id.rvExit);
        // The list inside the dialog fills in separately, hence a second wait for its three rows.
        assertTrue(Backend.await(() -> apps.getChildCount() == 3));
        assertEquals("Collage Maker", ((TextView) apps.getChildAt(1).findViewById(R.id.tvExit)).getText().toString());
        apps.getChildAt(1).findViewById(R.id.llExit).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.collagemaker",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Cancel only closes the dialog; a second back and its ok button are what finish the
        // screen.
        dialog.findViewById(R.id.bt_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAsksForPermissionsAndShowsTheNativeAd() {
        KtMainActivity activity = Robolectric.buildActivity(KtMainActivity.class).setup().get();
        // CAMERA comes first among the permissions the screen asks for, under request code 5.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        LinearLayout nativeAd = activity.findViewById(R.id.ll_native_ad);
        // Online, the native ad container's first child is an AdView.
        assertTrue(nativeAd.getChildAt(0) instanceof AdView);
    }

    @Test
    public void groomAndEditOpenThePreviewThroughTheInterstitialOrDirectly() {
        // With all three permissions granted the screen asks for none, which the null request
        // confirms.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KtMainActivity activity = Robolectric.buildActivity(KtMainActivity.class).setup().get();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        // online: the interstitial is shown and its close opens the preview
        activity.findViewById(R.id.image_edit).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("pos", -1));

        goOffline();
        KtMainActivity offline = Robolectric.buildActivity(KtMainActivity.class).setup().get();
        // The offline screen toasts at start and leaves the native ad container empty.
        assertEquals("Please enable Internet for more cool apps", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) offline.findViewById(R.id.ll_native_ad)).getChildCount());
        // offline no interstitial loads, so the preview opens at once
        offline.findViewById(R.id.image_groom).performClick();
        preview = shadowOf(offline).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(0, preview.getIntExtra("pos", -1));
    }
}
