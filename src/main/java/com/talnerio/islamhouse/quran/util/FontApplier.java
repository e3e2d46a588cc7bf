package com.talnerio.islamhouse.quran.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets a font by file name on a text view: the downloaded font under
 * FileUtils.getStoragePath()+"fonts/", else the default Arabic font. Downloaded fonts are loaded
 * once and cached.
 */
public class FontApplier {
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static void applyFont(Context context, String fontName, TextView view) {
        view.setTypeface(getTypeface(context, fontName));
    }

    private static synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = cache.get(fontName);
        if (typeface != null) {
            return typeface;
        }
        File file = new File(FileUtils.getStoragePath(context) + "fonts/" + fontName);
        if (!file.isFile()) {
            return ArabicText.getDefaultTypeface();
        }
        try {
            typeface = Typeface.createFromFile(file);
        } catch (RuntimeException e) {
            return ArabicText.getDefaultTypeface();
        }
        cache.put(fontName, typeface);
        return typeface;
    }
}
