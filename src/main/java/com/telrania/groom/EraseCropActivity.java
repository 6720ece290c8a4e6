package com.telrania.groom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.telrania.groom.view.EraseView;

/**
 * Erases parts of the bitmap handed in through setSourceBitmap or setCroppedBitmap. Done stores the
 * result in resultBitmap and ends with RESULT_OK, passing the caller's "isStickerMode" extra back.
 */
public class EraseCropActivity extends Activity {

    private static Bitmap sourceBitmap;

    /**
     * Read by the caller once this screen ends with RESULT_OK.
     */
    public static Bitmap resultBitmap;

    private EraseView eraseView;

    /**
     * A sticker's bitmap, handed in by the editing screen.
     */
    public static void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * The free crop's result, handed in by FreeCropView.
     */
    public static void setCroppedBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_crop);

        eraseView = findViewById(R.id.erase_view);
        eraseView.setBitmap(sourceBitmap);

        findViewById(R.id.image_done).setOnClickListener(this::onDoneClick);
    }

    private void onDoneClick(View view) {
        resultBitmap = eraseView.getBitmap();
        setResult(RESULT_OK, new Intent().putExtra("isStickerMode", getIntent().getBooleanExtra("isStickerMode", false)));
        finish();
    }
}
