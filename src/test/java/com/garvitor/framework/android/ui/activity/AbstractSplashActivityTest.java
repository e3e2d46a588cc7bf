package com.garvitor.framework.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbstractSplashActivityTest {

    public static class Target extends Activity {
    }

    public static class Splash extends AbstractSplashActivity {
        final List<String> calls = new ArrayList<String>();

        private void record(String hook) {
            calls.add(hook + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@worker"));
        }

        @Override
        public void onPreExecute() {
            record("pre");
            setTargetClass(Target.class);
            Bundle extras = new Bundle();
            extras.putBoolean("extra_read_khatmah", true);
            setTargetExtras(extras);
        }

        @Override
        public void doInBackground() {
            record("bg");
        }

        @Override
        public void onPostExecute() {
            record("post");
            startTarget();
        }
    }

    @Test
    public void taskRunsOnceThenOpensTargetWithExtras() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).create().resume().get();
        assertFalse(splash.mBackgroundTask.isStarted());
        splash.mBackgroundTask.execute();
        splash.mBackgroundTask.execute();
        assertTrue(splash.mBackgroundTask.isStarted());
        for (int i = 0; i < 200 && splash.calls.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[pre@main, bg@worker, post@main]", splash.calls.toString());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(Target.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("extra_read_khatmah", false));
        assertTrue(splash.isFinishing());
    }
}
