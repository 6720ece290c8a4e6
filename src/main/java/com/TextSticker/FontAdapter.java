/*
 * Array adapter over font names whose rows are the platform's one-line text item, each given the
 * typeface the FontProvider returns for that row's name.
 */
package com.TextSticker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the fonts by name, each name shown in its own font.
 */
public class FontAdapter extends ArrayAdapter<String> {

    private final FontProvider fontProvider;

    public FontAdapter(Context context, List<String> fontNames, FontProvider fontProvider) {
        super(context, android.R.layout.simple_list_item_1, fontNames);
        this.fontProvider = fontProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Set on every call, because a recycled row may still carry another font's typeface.
        view.setTypeface(fontProvider.getTypeface(getItem(position)));
        return view;
    }
}
