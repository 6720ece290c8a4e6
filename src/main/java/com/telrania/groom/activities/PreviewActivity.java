/*
 * Lets the user take a photo or pick one from the gallery, then sends that image down one of two
 * editing paths, while also showing a banner ad and a grid of other apps. Camera and gallery
 * clicks check the runtime permission first and resume from onRequestPermissionsResult when it is
 * granted. Every result comes back through onActivityResult, and the request codes chain the
 * screens: camera (1) or picker leads to openEditor, free crop (4) leads to erase-crop (5), and
 * that leads to the editing screen. photoPath links createImageFile to the camera result, and the
 * AdView is paused, resumed and destroyed along with the activity.
 */
package com.telrania.groom.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.groom.EraseCropActivity;
import com.telrania.groom.R;
import com.telrania.groom.models.ExitApp;
import com.telrania.groom.adapters.MoreAppsAdapter;
import com.telrania.groom.listeners.ExitAppClickListener;
import com.telrania.groom.listeners.ExitAppsListener;
import com.telrania.groom.ui.PromoAdsLoader;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PreviewActivity extends Activity implements ExitAppsListener, ExitAppClickListener {

    /**
     * Gallery entry point: opens the picker straight away when read storage is already granted;
     * otherwise request code 3 makes onRequestPermissionsResult open it after the grant.
     */
    private void onGalleryClick(View v) {
        if(hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            openImagePicker();
        } else {
            askPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }

    private void askPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }


    /**
     * Returns false when there is no connectivity service or no active network, so onCreate hides
     * the banner instead of loading it.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Rejects a path whose last three characters are "gif" in any case, so "a.GIF" fails. Any
     * other file counts only if BitmapFactory can decode it, which means the whole image is
     * decoded just for this check.
     */
    private boolean isSupportedImage(String path) {

        String extension = path.substring(path.length() - 3, path.length());
        if(extension.equalsIgnoreCase("gif")) return false;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if(bitmap != null) return true;
        else return false;
    }

    /**
     * True only when every listed permission is granted; an empty array gives true.
     */
    private boolean hasPermissions(String[] permissions) {
        for(String p : permissions) {
            if(ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Builds the entrance animation for the more-apps grid: each item rotates from -180 to 0
     * degrees over 500 ms around its top-left corner. A delay of 0.10 starts each child 10% of the
     * duration, or 50 ms, after the previous one, in normal order.
     */
    private LayoutAnimationController createListAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new RotateAnimation(-180, 0);
        animation.setDuration(500);
        set.addAnimation(animation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.0f);

        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.10f);
        controller.willOverlap();

        return controller;
    }

    /**
     * Camera entry point: with CAMERA granted it launches capture; otherwise request code 2
     * retries openCamera once the user grants.
     */
    private void onCameraClick(View view) {
        if(hasPermissions(new String[]{Manifest.permission.CAMERA})) {
            openCamera();
        } else {
            askPermissions(new String[]{Manifest.permission.CAMERA}, 2);
        }
    }

    /**
     * Only goes ahead when some app can handle ACTION_IMAGE_CAPTURE. The camera app writes the
     * full-size photo into a file made by createImageFile and shared through this app's
     * FileProvider authority, which is the package name plus ".provider".
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(intent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Toast.makeText(this, "Unable to create image file", Toast.LENGTH_SHORT).show();
            }
            // If the file could not be created, a toast has already been shown and the camera is
            // not started.
            if(photoFile != null) {

                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, cameraRequestCode);
            }

        }
    }

    /**
     * The "pos" extra chooses the path, defaulting to 0. With 0, the decoded bitmap goes to
     * FreeCropActivity through a static field and the flow continues in onActivityResult with code
     * 4. Any other value passes the path to FiltersActivity and closes this screen.
     */
    private void openEditor(String path) {
        int pos = getIntent().getIntExtra("pos", 0);
        if(pos == 0) {
            FreeCropActivity.sourceBitmap = BitmapFactory.decodeFile(path);
            startActivityForResult(new Intent(PreviewActivity.this, FreeCropActivity.class), 4);
        }
        else {
            startActivity(new Intent(PreviewActivity.this, FiltersActivity.class).putExtra("path", path));
            finish();
        }
    }

    /**
     * Path of the latest camera target file, set before capture starts and read when result code 1
     * returns.
     */
    private String photoPath;
    private File createImageFile() throws IOException {
        String imageFileName = "IMG_" + new SimpleDateFormat("", Locale.getDefault()).format(new Date()) + "_";
        // App-specific pictures directory on external storage; File.createTempFile adds a unique
        // part to the name, so repeated captures do not overwrite each other.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Single-image, photos-only picker that returns after the first selection; its result arrives
     * in onActivityResult and is recognised through ImagePicker.shouldHandle.
     */
    private void openImagePicker() {
        ImagePicker.create(this)
                .returnAfterFirst(true)
                .includeVideo(false)
                .single()
                .start();
    }

    private AdView adView;
    private RelativeLayout bannerContainer;
    /**
     * Called once from onCreate, and only when a network is available; the AdView is attached to
     * its container before the request is built and sent.
     */
    private void loadBannerAd() {
        bannerContainer.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void clearMoreAppsList() {
        if(moreAppsList != null)
            moreAppsList.setAdapter(null);
    }

    @Override
    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Receives the more-apps list and installs an adapter that uses this activity as context and
     * as click listener, so a tapped item ends up in openUrl. It needs moreAppsList, which
     * onCreate sets.
     */
    @Override
    public void onExitAppsLoaded(ArrayList<ExitApp> apps) {
        MoreAppsAdapter appsAdapter = new MoreAppsAdapter(getLayoutInflater(), R.layout.item_more_apps_preview, apps, this, this);
        moreAppsList.setAdapter(appsAdapter);
        moreAppsList.setLayoutAnimation(createListAnimation());
        appsAdapter.notifyDataSetChanged();
    }

    private RecyclerView moreAppsList;
    private final int cameraRequestCode = 1;

    /**
     * Handles every result in turn. A null picker image makes getPath throw, and the catch shows
     * the same "not supported" toast. Code 1 opens the editor with photoPath. Code 4 (free crop
     * done) starts erase-crop with code 5. Code 5 opens EditingActivity and finishes this screen.
     * A cancelled result (not RESULT_OK) stops the chain.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

                Image image = ImagePicker.getFirstImageOrNull(data);
                if (isSupportedImage(image.getPath()))
                    openEditor(image.getPath());
                else Toast.makeText(this, "image is not supported", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(this, "image is not supported", Toast.LENGTH_SHORT).show();
        }

        if(requestCode == cameraRequestCode && resultCode == RESULT_OK)
            openEditor(photoPath);

        if (requestCode == 4 && resultCode == RESULT_OK)
            startActivityForResult(new Intent(PreviewActivity.this, EraseCropActivity.class), 5);

        if (requestCode == 5 && resultCode == RESULT_OK) {
            startActivity(new Intent(PreviewActivity.this, EditingActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        TextView textView = findViewById(R.id.slide_left);
        Animation slideLeft = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_text_to_left);
        textView.startAnimation(slideLeft);

        ImageView iv_camera = findViewById(R.id.image_camera);
        // Each icon routes to a handler that checks permissions before doing anything.
        iv_camera.setOnClickListener(this::onCameraClick);

        ImageView iv_gallery = findViewById(R.id.image_gallery);
        iv_gallery.setOnClickListener(this::onGalleryClick);

        Animation scale = AnimationUtils.loadAnimation(this, R.anim.scale);
        iv_camera.startAnimation(scale);
        iv_gallery.startAnimation(scale);

        // The loader object is not stored; the activity is passed in as its ExitAppsListener,
        // which is how the more-apps list gets filled.
        new PromoAdsLoader(this);

        moreAppsList = findViewById(R.id.rvMoreApps);
        // Lays out the more-apps items four per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        moreAppsList.setLayoutManager(layoutManager);


        bannerContainer = findViewById(R.id.rl_banner_ad);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.ad_mob_banner));

        // Without a network, a toast is shown and the banner container is removed from the layout,
        // so the AdView is never attached or loaded.
        if( ! isNetworkAvailable()) {
            Toast.makeText(this, getResources().getString(R.string.enable_internet), Toast.LENGTH_SHORT).show();
            bannerContainer.setVisibility(View.GONE);
        } else {
            loadBannerAd();
        }

    }

    /**
     * Detaches the more-apps adapter and destroys the AdView before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        clearMoreAppsList();
        if(adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if(adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 2 and 3 match the requests made in onCameraClick and onGalleryClick. Only the
        // first result is checked, because each request asks for a single permission; a denial or
        // an empty result (cancelled dialog) does nothing.
        switch(requestCode){
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
            }
            break;
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    openImagePicker();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adView != null) adView.resume();
    }
}
