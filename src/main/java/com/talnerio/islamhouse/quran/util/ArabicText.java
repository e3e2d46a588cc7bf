/*
 * Static helpers for showing Arabic text: typefaces loaded from assets on first use and cached in
 * static fields, shaping through ArabicShaper, an Arabic-locale number format, and conversion of
 * ASCII digits to Arabic-Indic digits. Each cached getter loads its object on the first call and
 * returns the same object afterwards.
 */
package com.talnerio.islamhouse.quran.util;

import android.graphics.Typeface;

import com.talnerio.islamhouse.quran.R;
import com.garvitor.framework.android.app.AbstractApplication;

import java.text.NumberFormat;
import java.util.Locale;

public class ArabicText {

    public static Typeface arabicFont;
    public static Typeface uthmanicFont;
    public static Typeface boldFont;
    public static Typeface regularFont;
    public static Typeface meQuranFont;
    private static NumberFormat numberFormat;

    /**
     * Maps 1, 2, 3 and 4 to their own fonts and every other value, 0 included, to the default
     * Arabic font; 3 and 4 read their asset paths from string resources.
     */
    public static Typeface getTypeface(int type) {

        switch (type) {
        default:

            if (arabicFont == null) {
                String fontPath = "fonts/DroidSansArabic.ttf";
                arabicFont = loadTypeface(fontPath);
            }
            return arabicFont;
        case 1:

            if (meQuranFont == null) {
                String fontPath = "fonts/me_quran.ttf";
                meQuranFont = loadTypeface(fontPath);
            }
            return meQuranFont;
        case 2:

            if (uthmanicFont == null) {
                String fontPath = "fonts/UthmanicHafs_v0.9.otf";
                uthmanicFont = loadTypeface(fontPath);
            }
            return uthmanicFont;
        case 3:

            if (regularFont == null) {
                String fontPath = AbstractApplication.getApplication().getResources()
                        .getString(R.string.default_font_regular);
                regularFont = loadTypeface(fontPath + "");
            }
            return regularFont;
        case 4:

            if (boldFont == null) {
                String fontPath = AbstractApplication.getApplication().getResources()
                        .getString(R.string.default_font_bold);
                boldFont = loadTypeface(fontPath + "");
            }
            return boldFont;
        }
    }

    /**
     * Chooses type 4 for bold and type 3 for regular.
     */
    public static Typeface getTypefaceForStyle(boolean bold) {
        return getTypeface(bold ? 4 : 3);
    }

    /**
     * A new shaper is created for each call; nothing is kept between calls.
     */
    public static String shapeArabic(String s) {
        return (new ArabicShaper()).shape(s);
    }

    public static NumberFormat getNumberFormat() {
        if (numberFormat == null) {
            // Built once for the Arabic locale and reused on later calls.
            numberFormat = NumberFormat.getInstance(new Locale("ar"));
        }
        return numberFormat;
    }

    /**
     * Linear scan over the ten code points U+0660 to U+0669.
     */
    private static boolean isArabicDigit(char c) {
        char arabicDigits[] = {'\u0660', '\u0661', '\u0662', '\u0663', '\u0664', '\u0665', '\u0666',
                '\u0667', '\u0668', '\u0669'};
        boolean found = false;
        int count = arabicDigits.length;
        for (int index = 0; index < count; index++) {
            char d = arabicDigits[index];
            if (c != d)
                continue;
            found = true;
            break;
        }

        return found;
    }

    public static Typeface getDefaultTypeface() {
        return getTypeface(0);
    }

    private static Typeface loadTypeface(String fontPath) {
        // A null or empty path gives Typeface.DEFAULT instead of reading an asset.
        return fontPath != null && !fontPath.equals("") ? Typeface.createFromAsset(AbstractApplication
                .getApplication().getAssets(), fontPath) : Typeface.DEFAULT;
    }

    /**
     * e.g. 205 becomes the string "205", whose digits then become Arabic-Indic two, zero, five.
     */
    public static String toArabicDigits(int number) {
        return convertToArabicDigits(number + "");
    }

    public static String convertToArabicDigits(String s) {
        try {
            // Index n holds the Arabic-Indic form of digit n.
            char arabicDigits[] = new char[10];
            arabicDigits[0] = '\u0660';
            arabicDigits[1] = '\u0661';
            arabicDigits[2] = '\u0662';
            arabicDigits[3] = '\u0663';
            arabicDigits[4] = '\u0664';
            arabicDigits[5] = '\u0665';
            arabicDigits[6] = '\u0666';
            arabicDigits[7] = '\u0667';
            arabicDigits[8] = '\u0668';
            arabicDigits[9] = '\u0669';
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Only ASCII digits are replaced; Arabic-Indic digits and those of other scripts
                // (which also pass Character.isDigit) are copied unchanged.
                if (isArabicDigit(s.charAt(i)) || s.charAt(i) < '0' || s.charAt(i) > '9') {
                    sb.append(s.charAt(i));
                } else {
                    // Subtracting 48, the code of '0', gives the digit's index, e.g. '7' is 55 and
                    // picks U+0667.
                    sb.append(arabicDigits[s.charAt(i) - 48]);
                }
            }
            return sb.toString();
        } catch (Exception e) {
        }
        // Reached only when the loop above throws, for a null string, which comes back as it is.
        return s;
    }
}
