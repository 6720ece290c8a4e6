/*
 * Drives the share and save screen, KtFinalActivity, under Robolectric, with a 40 by 30 picture of
 * one colour placed in SaveBitmapService.bitmap before each test. savedFinalScreen grants storage
 * access and builds the screen. It then runs by hand the SaveBitmapService intent that the screen
 * started, and taps share until a chooser is recorded, so the tests that need the saved file begin
 * from that state. The other tests cover the permission request, the rating dialog and its
 * buttons, the Facebook and Instagram buttons with and without those packages installed, the
 * banner list, the exit dialog and the offline toast. Tests share the application object, the
 * static bitmap field and Backend.
 */
package com.telrania.groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.telrania.groom.activities.KtFinalActivity;
import com.telrania.groom.services.SaveBitmapService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The final screen as the backgrounds and filters screens open it, with SaveBitmapService.bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalActivityTest {

    /**
     * Robolectric's application for the test; its shadow records started services and granted
     * permissions, which the tests read back instead of going through the system.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Both Backend calls run before any screen is built, because every test builds
        // KtFinalActivity only after setUp has finished.
        Backend.start();
        Backend.forgetFileProviderRoots();
        // The size and colour are checked again after the save: width 40, and the centre pixel of
        // the decoded file within 8 of red 200 and green 40.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 40, 60));
        // Goes in before the activity exists, since the screen and its save service are handed the
        // picture through this static field, not through an intent.
        SaveBitmapService.bitmap = picture;
    }

    /** The final screen once the save service it started has run and sent the path. */
    private KtFinalActivity savedFinalScreen() throws Exception {
        // Granting first matters: withoutStoragePermissionTheSaveWaitsForTheGrant shows that
        // without it no service starts until a granted permission result arrives.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        KtFinalActivity activity = Robolectric.buildActivity(KtFinalActivity.class).setup().get();
        // The screen started the service itself; the test takes that recorded intent and checks it
        // names SaveBitmapService before running it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SaveBitmapService.class.getName(), service.getComponent().getClassName());
        // Robolectric records started services but does not run them, so the service is built from
        // the same intent and given onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(SaveBitmapService.class, service).create().startCommand(0, 1);
        // This first tap may start nothing if the saved path has not reached the screen yet, so
        // the wait below keeps tapping.
        activity.findViewById(R.id.ll_share).performClick();
        // Each time the condition is evaluated it taps share again; peek leaves the chooser in the
        // queue, so the caller can still read it with getNextStartedActivity.
        assertTrue(Backend.await(() -> {
            activity.findViewById(R.id.ll_share).performClick();
            return shadowOf(activity).peekNextStartedActivity() != null;
        }));
        // The chooser is still queued on return; callers that do not want it clear it first.
        return activity;
    }

    @Test
    public void theSavedFileHoldsThePictureAndIsShared() throws Exception {
        KtFinalActivity activity = savedFinalScreen();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and that inner intent carries
        // the saved file's uri in EXTRA_STREAM.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading through the content resolver opens the file the same way a receiving app would,
        // so this checks what is shared, not just what was written.
        Bitmap saved = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(stream));
        assertEquals(40, saved.getWidth());
        // (20, 15) is the centre of the 40 by 30 picture; the hex value of the pixel is the
        // failure message, and blue is not compared.
        int pixel = saved.getPixel(20, 15);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 200) < 8 && Math.abs(Color.green(pixel) - 40) < 8);
    }

    @Test
    public void withoutStoragePermissionTheSaveWaitsForTheGrant() {
        // No permission is granted here, so setup ends with a request and no service.
        ActivityController<KtFinalActivity> controller = Robolectric.buildActivity(KtFinalActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
        // The screen asks with request code 1, and both answers below reuse that code.
        assertEquals(1, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        // A denial leaves the save unstarted; only the later grant with the same code starts the
        // service.
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedService());
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theRatingDialogShowsUntilOneOfItsButtonsIsUsed() {
        KtFinalActivity activity = Robolectric.buildActivity(KtFinalActivity.class).setup().get();
        // The rating dialog is already showing right after setup, before anything is tapped.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        // The suggestions button starts an ACTION_SEND with the feedback address as the first
        // EXTRA_EMAIL entry and closes the dialog.
        rating.findViewById(R.id.btSuggestions).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("feedback@app-support.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(rating.isShowing());

        // reset clears the recorded latest dialog, so a null below means the second screen showed
        // no dialog. What the first screen stored when its button was used stays in the shared
        // application for the rest of the test.
        ShadowDialog.reset();
        Robolectric.buildActivity(KtFinalActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratingOpensTheAppsStorePage() {
        KtFinalActivity activity = Robolectric.buildActivity(KtFinalActivity.class).setup().get();
        // The rating button opens the app's own store page and sets the package of the store app
        // on the intent, so only that app can handle it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btRating).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.telrania.groom", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    private void install(String packageName, boolean withShareActivity) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (withShareActivity) {
            ComponentName share = new ComponentName(packageName, packageName + ".Share");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("image/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
        }
    }

    @Test
    public void facebookAndInstagramGetTheFileThroughTheProviderWhenInstalled() throws Exception {
        KtFinalActivity activity = savedFinalScreen();
        // Clears the chooser left by savedFinalScreen, so the assertNull below sees only what
        // these two taps started.
        shadowOf(activity).clearNextStartedActivities();
        // With neither package installed, each button shows its own toast and starts nothing.
        activity.findViewById(R.id.ll_facebook).performClick();
        assertEquals("Facebook app not available", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_instagram).performClick();
        assertEquals("Instagram app not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        install("com.facebook.katana", true);
        // Instagram gets no share activity, yet its button still starts an intent aimed at it
        // below, so that button needs only the package to be installed.
        install("com.instagram.android", false);
        activity.findViewById(R.id.ll_facebook).performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", facebook.getPackage());
        // The file goes out as a content uri of the app's own provider authority, not as a file
        // path.
        assertEquals("content", ((Uri) facebook.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals("com.telrania.groom.provider", ((Uri) facebook.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        activity.findViewById(R.id.ll_instagram).performClick();
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void moreAppsBannersAndBack() throws Exception {
        KtFinalActivity activity = Robolectric.buildActivity(KtFinalActivity.class).setup().get();
        RecyclerView banners = activity.findViewById(R.id.rv_banner);
        // The banner list is filled asynchronously, so the test waits until exactly two rows are
        // attached.
        assertTrue(Backend.await(() -> banners.getChildCount() == 2)); // refCode 1246
        activity.findViewById(R.id.ll_more).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Apps+Studio",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Back opens an AlertDialog; its positive button finishes the screen once the main looper
        // has run the work the click posted.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Clearing the active network after the screen is finishing shows that the more apps
        // button checks connectivity at tap time and toasts instead of opening the store.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ll_more).performClick();
        assertEquals("please enable internet", ShadowToast.getTextOfLatestToast());
    }
}
