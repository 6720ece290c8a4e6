/*
 * Stand-in for the image picker library (not served by any registry):
 * create(activity).returnAfterFirst(true).includeVideo(false).single().start() asks the system to
 * pick one image for a result, and getFirstImageOrNull(data) gives the picked file.
 */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

import java.lang.ref.WeakReference;

public class ImagePicker {

    public static final int RC_IMAGE_PICKER = 553;

    /** The activity that started the last pick, whose resolver reads a content uri's path. */
    private static WeakReference<Activity> lastActivity = new WeakReference<>(null);

    private final Activity activity;
    private boolean returnAfterFirst;
    private boolean includeVideo;
    private boolean single;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /** Returns to the app as soon as an image is picked. */
    public ImagePicker returnAfterFirst(boolean returnAfterFirst) {
        this.returnAfterFirst = returnAfterFirst;
        return this;
    }

    /** Whether videos are offered besides images. */
    public ImagePicker includeVideo(boolean includeVideo) {
        this.includeVideo = includeVideo;
        return this;
    }

    /** One image only. */
    public ImagePicker single() {
        this.single = true;
        return this;
    }

    /** Starts the system picker; its answer comes to the activity's onActivityResult. */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(includeVideo ? "*/*" : "image/*");
        if (includeVideo) intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !single && !returnAfterFirst);
        lastActivity = new WeakReference<>(activity);
        activity.startActivityForResult(intent, RC_IMAGE_PICKER);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null;
    }

    /**
     * The picked image as a file: a file uri gives its path, a media store uri the path it records.
     * Null when nothing was picked or the uri names no file.
     */
    public static Image getFirstImageOrNull(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return new Image(uri.getPath());
        Activity activity = lastActivity.get();
        if (activity == null) return null;
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return new Image(cursor.getString(0));
        }
        return null;
    }
}
