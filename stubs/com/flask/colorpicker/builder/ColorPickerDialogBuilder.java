/*
 * Stand-in for the colour picker library's dialog builder (not served by any registry): a small
 * dialog of colour swatches (the initial colour, then `density` hues round the wheel, then white,
 * grey and black); a tap picks one (the others fade) and the positive button reports it.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialogBuilder {

    private final AlertDialog.Builder builder;
    private final Context context;
    private int selectedColor = Color.WHITE;
    private int density = 8;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        selectedColor = color;
        return this;
    }

    /** Swatches only: the wheel's shape does not apply. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) ->
                listener.onClick(dialog, selectedColor, new Integer[]{selectedColor}));
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        List<Integer> colors = new ArrayList<>();
        colors.add(selectedColor);
        for (int i = 0; i < density; i++)
            colors.add(Color.HSVToColor(new float[]{360f * i / density, 1f, 1f}));
        colors.add(Color.WHITE);
        colors.add(Color.GRAY);
        colors.add(Color.BLACK);

        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setPadding(size / 4, size / 4, size / 4, size / 4);
        List<View> swatches = new ArrayList<>();
        LinearLayout row = null;
        for (int color : colors) {
            if (swatches.size() % 4 == 0) {
                row = new LinearLayout(context);
                grid.addView(row);
            }
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setAlpha(swatches.isEmpty() ? 1f : 0.3f);
            swatch.setOnClickListener(v -> {
                selectedColor = color;
                for (View s : swatches) s.setAlpha(s == v ? 1f : 0.3f);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            row.addView(swatch, params);
            swatches.add(swatch);
        }
        builder.setView(grid);
        return builder.create();
    }
}
