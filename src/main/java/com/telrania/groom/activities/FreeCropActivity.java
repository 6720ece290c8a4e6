package com.telrania.groom.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.telrania.groom.R;
import com.telrania.groom.view.FreeCropView;

/**
 * Lasso crop of the photo handed in through sourceBitmap. The masked result goes on to the erase
 * screen (FreeCropView hands it to EraseCropActivity.setCroppedBitmap) and the screen ends with
 * RESULT_OK.
 */
public class FreeCropActivity extends Activity implements FreeCropView.CropListener {

    /**
     * Set by the caller before the activity starts.
     */
    public static Bitmap sourceBitmap;

    /**
     * The blur bar's starting value. FreeCropView begins a selection once a finger-up sees it.
     */
    private static final int START_BLUR = 8;

    private FreeCropView cropView;
    private SeekBar blurSeekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_crop);

        cropView = findViewById(R.id.crop_view);
        cropView.setListener(this);
        cropView.setOriginalBitmap(sourceBitmap);

        blurSeekBar = findViewById(R.id.sb_blur);
        blurSeekBar.setProgress(START_BLUR);
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The blur only re-renders a drawn outline. BlurMaskFilter needs a radius above 0.
                if (cropView.hasSelection())
                    cropView.setBlur(Math.max(progress, 1));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        findViewById(R.id.image_rotate).setOnClickListener(this::onRotateClick);
        findViewById(R.id.image_flip).setOnClickListener(this::onFlipClick);
        findViewById(R.id.image_reset).setOnClickListener(this::onResetClick);
        findViewById(R.id.image_apply).setOnClickListener(this::onApplyClick);
    }

    private void onRotateClick(View view) {
        cropView.rotate();
    }

    private void onFlipClick(View view) {
        cropView.flip();
    }

    private void onResetClick(View view) {
        cropView.reset();
    }

    private void onApplyClick(View view) {
        cropView.applyCrop();
    }

    @Override
    public void onReset() {
        blurSeekBar.setProgress(START_BLUR);
    }

    @Override
    public void onApply() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public int getProgress() {
        return blurSeekBar.getProgress();
    }
}
