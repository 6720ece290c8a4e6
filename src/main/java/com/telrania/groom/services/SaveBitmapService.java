package com.telrania.groom.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.telrania.groom.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the finished picture to external storage off the main thread, has it scanned, and
 * sends its path by local broadcast. The service stops itself when the save is done.
 */
public class SaveBitmapService extends Service {

    /**
     * Static hand-off: set by the screen that opens the final screen.
     */
    public static Bitmap bitmap;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final Bitmap picture = bitmap;
        new Thread(() -> {
            if (picture != null) {
                String path = save(picture);
                if (path != null) {
                    MediaScannerConnection.scanFile(this, new String[]{path}, null, null);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                            new Intent("android.intent.action.RECEIVE_PATH").putExtra("android.intent.extra.PATH", path));
                }
            }
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * Writes the picture as a JPEG under the app's folder of external storage and returns its
     * path, or null when it cannot be written.
     */
    private String save(Bitmap picture) {
        File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        folder.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(folder, name);
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("save", "unable to save " + file, e);
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
