package com.telrania.groom.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.telrania.groom.R;
import com.telrania.groom.view.BeautyView;
import com.telrania.groom.view.CircleImageView;

/**
 * Paints translucent colour strokes on the picture handed over in {@link #bitmap}, or brushes the
 * original back with the smoothing brush. Done puts the result in {@link #bitmap} and ends with
 * RESULT_OK.
 */
public class BeautyActivity extends Activity {

    /**
     * Set by the caller before the start; holds the result after RESULT_OK.
     */
    public static Bitmap bitmap;

    /**
     * Index 0 is the no-paint item; the others are colour resources for BeautyView.setShader.
     */
    private final int[] paintColors = {R.drawable.icon_none, R.color.c1, R.color.c2, R.color.c3, R.color.c4, R.color.c5, R.color.c6, R.color.c7, R.color.c8, R.color.c9, R.color.c10, R.color.c11, R.color.c12, R.color.c13, R.color.c14, R.color.c15, R.color.c16, R.color.c17, R.color.c18, R.color.c19, R.color.c20, R.color.c21, R.color.c22, R.color.c23, R.color.c24, R.color.c25, R.color.c26, R.color.c27, R.color.c28, R.color.c29, R.color.c30};

    private BeautyView beautyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty);
        beautyView = findViewById(R.id.beauty_view);
        beautyView.setBitmap(bitmap);
        LinearLayout colorStrip = findViewById(R.id.ll_beauty_colors);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        for (int color : paintColors) {
            CircleImageView circle = new CircleImageView(this);
            circle.setImageResource(color);
            circle.setOnClickListener(view -> onColorClick(color));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 10, 0, size / 10, 0);
            colorStrip.addView(circle, params);
        }
        findViewById(R.id.text_smooth).setOnClickListener(view -> beautyView.startDrawing());
        findViewById(R.id.text_done).setOnClickListener(this::onDoneClick);
    }

    private void onColorClick(int color) {
        if (color == R.drawable.icon_none) {
            beautyView.setNoneShader();
        } else {
            beautyView.setShader(color);
        }
    }

    private void onDoneClick(View view) {
        bitmap = beautyView.getBitmap();
        setResult(RESULT_OK);
        finish();
    }
}
