/*
 * Runs posted Runnables on the Android main thread through a Handler bound to the main Looper,
 * with a lazily created shared instance.
 */
package com.talnerio.islamhouse.quran.presentation.threading;

import android.os.Handler;
import android.os.Looper;

import com.talnerio.islamhouse.quran.task.UiExecutor;

public class MainThreadExecutor implements UiExecutor {

    private final Handler handler;

    private static MainThreadExecutor instance;

    public MainThreadExecutor() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static UiExecutor getInstance() {
        if (instance == null) {
            instance = new MainThreadExecutor();
        }

        return instance;
    }

    @Override
    public void post(Runnable runnable) {
        // Returns at once; the runnable runs later from the main thread's message queue.
        handler.post(runnable);
    }
}
