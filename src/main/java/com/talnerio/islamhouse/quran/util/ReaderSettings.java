package com.talnerio.islamhouse.quran.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Screen and data-set facts of the page reader: the page coordinate databases of the two image
 * widths (1024 px single pages, 512 px for each half of the two-page layout) and the screen size.
 */
public class ReaderSettings {
    private static ReaderSettings instance;

    private int screenHeight;
    private int maxBitmapHeight = -1;

    private ReaderSettings(Context context) {
        readScreen(context);
    }

    private void readScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new ReaderSettings(context.getApplicationContext());
        } else {
            instance.readScreen(context);
        }
    }

    /**
     * Initializes on first use and re-reads the screen size, which changes with rotation.
     */
    public static ReaderSettings load(Context context) {
        initialize(context);
        return instance;
    }

    public static ReaderSettings getInstance() {
        return instance;
    }

    public static ReaderSettings current() {
        return instance;
    }

    /**
     * The coordinate database of the single (1024 px) page images.
     */
    public String getDatabaseName() {
        return "ayahinfo_1024.db";
    }

    public String getDataSource() {
        return getDatabaseName();
    }

    /**
     * The coordinate database of the half-width (512 px) page images of the two-page layout.
     */
    public String getHalfPageDatabaseName() {
        return "ayahinfo_512.db";
    }

    public String getHalfPageDataSource() {
        return getHalfPageDatabaseName();
    }

    public boolean hasHalfPageDatabase(Context context) {
        return new File(FileUtils.getDatabasePath(getHalfPageDatabaseName())).exists();
    }

    /**
     * The reader runs fullscreen, so its viewport is the whole screen height.
     */
    public int getViewportHeight() {
        return screenHeight;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setMaxBitmapHeight(int maxBitmapHeight) {
        this.maxBitmapHeight = maxBitmapHeight;
    }
}
