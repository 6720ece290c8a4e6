/*
 * Runs PreviewActivity under Robolectric as the main screen opens it, with an int extra "pos". The
 * test answers the camera and picker intents itself by feeding results back through receiveResult.
 * The camera test follows the whole chain: capture into a provider uri, free crop with request
 * code 4, erase with request code 5, then the editor showing the erase screen's result bitmap.
 * Other tests cover the permission requests, which gallery files are refused, the more apps grid
 * and banner ad online, and the offline toast. setUp starts Backend and registers a camera
 * activity, so capture intents resolve in every test.
 */
package com.telrania.groom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.telrania.groom.activities.EditingActivity;
import com.telrania.groom.activities.FiltersActivity;
import com.telrania.groom.activities.FreeCropActivity;
import com.telrania.groom.activities.PreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The preview screen as the main screen opens it (extra "pos"), with the camera and the picker answering for the system. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.forgetFileProviderRoots();
        // A camera activity with an ACTION_IMAGE_CAPTURE, DEFAULT filter, registered before any
        // screen is built so the capture intent has a handler.
        ComponentName camera = new ComponentName("com.example.camera", "Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /**
     * Builds the preview through setup with the given pos; the tests use 0 and 1.
     */
    private static PreviewActivity preview(int pos) {
        return Robolectric.buildActivity(PreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("pos", pos)).setup().get();
    }

    private static void writePicture(File file, int color) throws Exception {
        // 60 by 80, so (30, 40) is the centre pixel read back after decoding; PNG is lossless and
        // ignores the quality argument.
        Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void cameraPhotoGoesThroughFreeCropAndEraseToTheEditor() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PreviewActivity activity = preview(0);
        activity.findViewById(R.id.image_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output uri belongs to the app's own provider, and the file behind it is made before
        // the camera runs.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.telrania.groom.provider", output.getAuthority());
        // the camera writes its photo into the file behind the uri
        File[] photos = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        // Exactly one picture file exists at this point, the one created for the capture, so the
        // test writes the photo into it.
        assertEquals(1, photos.length);
        writePicture(photos[0], Color.BLUE);

        // A RESULT_OK capture leads the screen to decode that file into
        // FreeCropActivity.sourceBitmap and start the crop with request code 4.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FreeCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(4, crop.requestCode);
        assertEquals(Color.BLUE, FreeCropActivity.sourceBitmap.getPixel(30, 40));

        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult erase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EraseCropActivity.class.getName(), erase.intent.getComponent().getClassName());
        assertEquals(5, erase.requestCode);
        // The crop screen is never run here, so the erase screen is given the source bitmap as its
        // cropped input directly.
        EraseCropActivity.setCroppedBitmap(FreeCropActivity.sourceBitmap);
        EraseCropActivity eraser = Robolectric.buildActivity(EraseCropActivity.class, erase.intent).setup().get();
        eraser.findViewById(R.id.image_done).performClick();

        // The erase screen's own result code and intent go back to the preview, which starts the
        // editor and finishes itself.
        shadowOf(activity).receiveResult(erase.intent, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditingActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        EditingActivity editing = Robolectric.buildActivity(EditingActivity.class, editor).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((android.widget.ImageView) editing.findViewById(R.id.image_main)).getDrawable();
        // assertSame: the editor shows the very bitmap object the erase screen left in
        // resultBitmap.
        assertSame(EraseCropActivity.resultBitmap, shown.getBitmap());
    }

    @Test
    public void cameraAndGalleryAskForTheirPermissionsFirst() {
        PreviewActivity activity = preview(0);
        activity.findViewById(R.id.image_camera).performClick();
        // Without grants, camera asks with code 2 and gallery with code 3. The queue is then
        // cleared so that only the intents the grants start are read.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.findViewById(R.id.image_gallery).performClick();
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).clearNextStartedActivities();

        // A grant under each code starts the matching intent at once: capture for 2, get content
        // for 3.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void galleryImageOpensTheFiltersScreenAndUnsupportedFilesAreRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PreviewActivity activity = preview(1);
        File dir = app.getExternalFilesDir(null);
        File gif = new File(dir, "moving.gif");
        writePicture(gif, Color.RED);
        File broken = new File(dir, "broken.png");
        // An empty file named as a png, which does not decode as an image.
        new FileOutputStream(broken).close();
        File photo = new File(dir, "photo.png");
        writePicture(photo, Color.RED);

        // Each pick starts a new ACTION_GET_CONTENT. The gif and the empty png are both refused
        // with the same toast, and nothing else is started.
        for (File refused : new File[]{gif, broken}) {
            activity.findViewById(R.id.image_gallery).performClick();
            Intent pick = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(refused)));
            assertEquals("image is not supported", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
        activity.findViewById(R.id.image_gallery).performClick();
        // A valid picture opens the filters screen with the file's path in the "path" extra, and
        // the preview finishes.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent filters = shadowOf(activity).getNextStartedActivity();
        assertEquals(FiltersActivity.class.getName(), filters.getComponent().getClassName());
        assertEquals(photo.getPath(), filters.getStringExtra("path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreAppsGridAndBannerOnlineAndTheToastOffline() throws Exception {
        PreviewActivity activity = preview(0);
        assertTrue(((RelativeLayout) activity.findViewById(R.id.rl_banner_ad)).getChildAt(0) instanceof AdView);
        RecyclerView apps = activity.findViewById(R.id.rvMoreApps);
        // The grid fills in asynchronously; its third row opens that app's web store page.
        assertTrue(Backend.await(() -> apps.getChildCount() == 3)); // refCode 535 without the app itself
        apps.getChildAt(2).findViewById(R.id.llExit).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.facepaint",
                shadowOf(activity).getNextStartedActivity().getDataString());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, a newly built preview toasts the enable internet string at start and hides the
        // banner container.
        shadowOf(cm).setActiveNetworkInfo(null);
        PreviewActivity offline = preview(0);
        assertEquals(app.getString(R.string.enable_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, offline.findViewById(R.id.rl_banner_ad).getVisibility());
    }
}
