package com.talnerio.islamhouse.quran.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.talnerio.islamhouse.quran.AppSettings;

/**
 * Numbers and texts in the digits of the app language (Arabic-Indic for Arabic; both kinds parse
 * with Integer.parseInt), and the layout and network checks of the reader.
 */
public class LocalizedText {

    private static String localize(String text) {
        return "ar".equalsIgnoreCase(AppSettings.getInstance().getLocalName())
                ? ArabicText.convertToArabicDigits(text) : text;
    }

    public static String formatNumber(Context context, int number) {
        return localize(String.valueOf(number));
    }

    public static String toLocalizedNumber(Context context, int number) {
        return formatNumber(context, number);
    }

    public static void setText(Context context, TextView view, String text) {
        view.setText(localize(text));
    }

    public static void setLocalizedText(Context context, TextView view, String text) {
        setText(context, view, text);
    }

    public static void showText(Context context, TextView view, String text) {
        setText(context, view, text);
    }

    /**
     * Two pages side by side: tablet mode on and a large screen in landscape.
     */
    public static boolean isDualPageLayout(Context context, ReaderSettings settings) {
        Configuration config = context.getResources().getConfiguration();
        return AppSettings.getInstance().isTabletEnabled()
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE
                && (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isOnWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
