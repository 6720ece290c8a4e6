/*
 * Scans the root of the app's assets once, at construction, for .ttf files and keeps their names
 * without the extension. Typefaces are loaded from those files on first request and cached by
 * name.
 */
package com.TextSticker;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The .ttf fonts at the top of the app's assets, named by their file names less ".ttf".
 */
public class FontProvider {

    private final Resources resources;
    private final List<String> fontNames = new ArrayList<>();
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public FontProvider(Resources resources) {
        this.resources = resources;
        try {
            for (String file : resources.getAssets().list(""))
                if (file.endsWith(".ttf"))
                    fontNames.add(file.substring(0, file.length() - ".ttf".length()));
        } catch (IOException e) {
            // If listing fails, the error is printed and the list keeps whatever names were added
            // before it, possibly none.
            e.printStackTrace();
        }
    }

    public List<String> getFontNames() {
        // Returns the field itself, so callers share this list rather than a copy.
        return fontNames;
    }

    Typeface getTypeface(String fontName) {
        // For example, the first request for "a" loads "a.ttf", and later requests reuse the
        // cached Typeface.
        if (!typefaces.containsKey(fontName))
            typefaces.put(fontName, Typeface.createFromAsset(resources.getAssets(), fontName + ".ttf"));
        return typefaces.get(fontName);
    }
}
