package com.telrania.groom.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telrania.groom.R;
import com.telrania.groom.adapters.EffectsAdapter;
import com.telrania.groom.applicationClasses.FilterFactory;
import com.telrania.groom.services.SaveBitmapService;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Effects on the photo whose file path comes in the extra "path" (the preview screen's Edit
 * path). Done hands the filtered picture to the final screen through SaveBitmapService.bitmap.
 */
public class FiltersActivity extends Activity {

    private ImageView mainImage;
    private GPUImage gpuImage;
    /**
     * The photo with the chosen effect applied: what the screen shows and what done hands on.
     */
    private Bitmap filteredBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        filteredBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        if (filteredBitmap == null) {
            Toast.makeText(this, "image is not supported", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        gpuImage = new GPUImage(this);
        gpuImage.setImage(filteredBitmap);

        mainImage = findViewById(R.id.image_filters_main);
        mainImage.setImageBitmap(filteredBitmap);

        RecyclerView effectsRecycler = findViewById(R.id.rv_effects);
        effectsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        effectsRecycler.setAdapter(new EffectsAdapter(getLayoutInflater(), this::applyEffect, 0));

        findViewById(R.id.image_effects_done).setOnClickListener(this::onDoneClick);
    }

    /**
     * Position 0 applies no effect; position n applies the n-th filter type, in the order the
     * backgrounds screen lists them.
     */
    private void applyEffect(int position) {
        GPUImageFilter filter = position == 0 ? new GPUImageFilter()
                : FilterFactory.createFilter(this, FilterFactory.FilterType.values()[position - 1]);
        gpuImage.setFilter(filter);
        filteredBitmap = gpuImage.getBitmapWithFilterApplied();
        mainImage.setImageBitmap(filteredBitmap);
    }

    private void onDoneClick(View view) {
        SaveBitmapService.bitmap = filteredBitmap;
        startActivity(new Intent(this, KtFinalActivity.class));
        finish();
    }
}
