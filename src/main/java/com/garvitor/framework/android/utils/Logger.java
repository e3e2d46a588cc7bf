/*
 * Each method logs at its own level under AbstractApplication.getTag(), which is read on every
 * call, so messages logged before the application instance exists go under an empty tag.
 */
package com.garvitor.framework.android.utils;

import android.util.Log;

import com.garvitor.framework.android.app.AbstractApplication;

/**
 * android.util.Log under the application's tag.
 */
public final class Logger {

    private Logger() {
    }

    public static void v(String msg) {
        Log.v(AbstractApplication.getTag(), msg);
    }

    public static void d(String msg) {
        Log.d(AbstractApplication.getTag(), msg);
    }

    public static void w(String msg) {
        Log.w(AbstractApplication.getTag(), msg);
    }

    public static void e(String msg) {
        Log.e(AbstractApplication.getTag(), msg);
    }
}
