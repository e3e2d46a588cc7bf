package com.garvitor.framework.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Splash screen that runs one background task (onPreExecute, doInBackground off the main thread,
 * onPostExecute) and then, when the subclass calls {@link #startTarget()}, opens the target
 * activity with the given extras and finishes.
 */
public abstract class AbstractSplashActivity extends AppCompatActivity {

    protected final BackgroundTask mBackgroundTask = new BackgroundTask();

    private Class<?> mTargetClass;
    private Bundle mTargetExtras;

    public class BackgroundTask {
        private boolean started;

        public boolean isStarted() {
            return started;
        }

        /**
         * Runs the hooks once; later calls do nothing. Call it on the main thread.
         */
        public void execute() {
            if (started) {
                return;
            }
            started = true;
            onPreExecute();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    doInBackground();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPostExecute();
                        }
                    });
                }
            }, "SplashBackgroundTask").start();
        }
    }

    public void onPreExecute() {
    }

    public void doInBackground() {
    }

    public void onPostExecute() {
    }

    public void setTargetClass(Class<?> targetClass) {
        mTargetClass = targetClass;
    }

    public void setTargetExtras(Bundle extras) {
        mTargetExtras = extras;
    }

    public void startTarget() {
        if (mTargetClass != null) {
            Intent intent = new Intent(this, mTargetClass);
            if (mTargetExtras != null) {
                intent.putExtras(mTargetExtras);
            }
            startActivity(intent);
        }
        finish();
    }
}
