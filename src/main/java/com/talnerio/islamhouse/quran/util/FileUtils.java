package com.talnerio.islamhouse.quran.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.garvitor.framework.android.app.AbstractApplication;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;

import java.io.File;
import java.util.Locale;

/**
 * Local storage (the app location + "quran_android/") and the download server's URLs (the base
 * URL + a relative path). Methods without a Context use the application's.
 */
public class FileUtils {
    private static final String SEARCH_DATABASE = "quran.ar.db";
    private static final String[] AYAH_INFO_DATABASES = {"ayahinfo_1024.db", "ayahinfo_512.db"};

    /**
     * The pref_download_base_url preference, else R.string.download_base_url; ends with "/".
     */
    public static String getBaseUrl(Context context) {
        String url = AppSettings.getInstance().getString(R.string.pref_download_base_url,
                context.getString(R.string.download_base_url));
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Local root, made when missing; ends with a separator.
     */
    public static String getStoragePath(Context context) {
        File root = new File(AppSettings.getInstance().getAppLocation(), "quran_android");
        root.mkdirs();
        return root.getPath() + File.separator;
    }

    public static String getDatabaseDir(Context context) {
        return getStoragePath(context) + "databases";
    }

    /**
     * Folder of the page fonts QCF_P###.TTF and QCF_BSML.TTF.
     */
    public static String getPagesPath(Context context) {
        return getStoragePath(context) + "fonts/";
    }

    /**
     * Archive of the page fonts of a sura's pages (with QCF_BSML.TTF), unpacked into getPagesPath.
     */
    public static String getPagesUrl(int sura) {
        return getBaseUrl(app()) + String.format(Locale.US, "fonts/sura_%03d.zip", sura);
    }

    public static String getPrimaryDatabasePath() {
        return getDatabasePath(AYAH_INFO_DATABASES[0]);
    }

    public static String getDatabasePath(String name) {
        return getDatabaseDir(app()) + File.separator + name;
    }

    public static String getDatabaseUrl(String name) {
        return getBaseUrl(app()) + "databases/" + name;
    }

    /**
     * Archive holding the page coordinate databases of both image widths.
     */
    public static String getHighlightDatabaseUrl() {
        return getBaseUrl(app()) + "databases/ayahinfo.zip";
    }

    /**
     * Folder that downloaded databases and unpacked archives go to.
     */
    public static String getHighlightDatabasePath(Context context) {
        return getDatabaseDir(context);
    }

    public static String getTafsirArchiveUrl(String archive) {
        return getBaseUrl(app()) + "tafsir/" + archive;
    }

    public static String getSearchDatabaseUrl() {
        return getBaseUrl(app()) + "databases/" + SEARCH_DATABASE;
    }

    public static boolean translationExists(Context context, String fileName) {
        return new File(getDatabaseDir(context), fileName).exists();
    }

    /**
     * Both page coordinate databases are present.
     */
    public static boolean isHighlightDatabaseAvailable(Context context) {
        for (String name : AYAH_INFO_DATABASES) {
            if (!translationExists(context, name)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSearchDatabaseAvailable(Context context) {
        return translationExists(context, SEARCH_DATABASE);
    }

    /**
     * The font of every page is present.
     */
    public static boolean isPageDataAvailable(Context context) {
        String folder = getPagesPath(context);
        for (int page = 1; page <= 604; page++) {
            if (!new File(folder, String.format(Locale.US, "QCF_P%03d.TTF", page)).exists()) {
                return false;
            }
        }
        return true;
    }

    public static boolean isStorageReady(Context context) {
        return new File(getStoragePath(context)).canWrite();
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isNetworkAvailable(Context context) {
        return ConnectivityHelper.getConnectionState(context) == ConnectivityHelper.STATE_CONNECTED;
    }

    private static Context app() {
        return AbstractApplication.getApplication();
    }
}
