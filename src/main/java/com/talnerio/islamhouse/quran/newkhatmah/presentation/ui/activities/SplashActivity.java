/*
 * Shows the splash layout while databases and app content are prepared, then opens the home screen
 * with the launch intent's extras. Each onResume sets the startup flags and checks storage write
 * permission. When it is granted, the background task starts at once; otherwise the system request
 * is made and the task starts from onRequestPermissionsResult on a grant. The base class runs the
 * task through onPreExecute, doInBackground and onPostExecute.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.flurry.android.FlurryAgent;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.DataProvider;
import com.talnerio.islamhouse.quran.QuranApplication;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.database.DatabaseNames;
import com.garvitor.framework.android.app.AbstractApplication;
import com.garvitor.framework.android.ui.activity.AbstractSplashActivity;
import com.garvitor.framework.android.utils.Logger;

public class SplashActivity extends AbstractSplashActivity {
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        } else startBackgroundTaskIfNeeded();
    }

    private void startBackgroundTaskIfNeeded() {
        // The guard stops later resumes or a permission grant from executing the task a second
        // time.
        if (!mBackgroundTask.isStarted()) {
            mBackgroundTask.execute();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the new base context with the application's locale, so resources load in the
        // chosen language.
        super.attachBaseContext(((QuranApplication) AbstractApplication.getApplication()).applyLocale(true));
    }

    @Override
    public void doInBackground() {
        // Both databases are prepared first, then the settings content, all before onPostExecute
        // starts the home screen.
        DataProvider.getInstance().prepareDatabase(getApplicationContext(), DatabaseNames.DEFAULT_DB_NAME);
        DataProvider.getInstance().prepareDatabase(getApplicationContext(), "quran.ar.db");

        AppSettings.getInstance().prepareContent();
        Logger.v("SplashActivity::doInBackground[]: content is set successfully");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onPostExecute() {
        startTarget();
    }

    @Override
    public void onPreExecute() {
        setTargetClass(HomeActivity.class);
        // Forwards any extras from the launch intent to the home screen.
        if (getIntent() != null) setTargetExtras(getIntent().getExtras());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // Without a grant nothing starts here, and the next onResume asks again.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startBackgroundTaskIfNeeded();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.getInstance().setStartupPending(false);
        AppSettings.getInstance().setStartedFromSplash(true);
        requestStoragePermission();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Init and session start use the same key; the session ends in onStop.
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
