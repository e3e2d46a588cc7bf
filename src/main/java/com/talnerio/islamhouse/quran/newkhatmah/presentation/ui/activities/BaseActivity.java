/*
 * Swaps the incoming base context for the one returned by the application's applyLocale(false), so
 * activities extending this class start with that locale-adjusted context.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import android.content.Context;

import com.talnerio.islamhouse.quran.QuranApplication;
import com.garvitor.framework.android.app.AbstractApplication;
import com.garvitor.framework.android.ui.impl.activity.DefaultFragmentActivity;

public class BaseActivity extends DefaultFragmentActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(((QuranApplication) AbstractApplication.getApplication())
                .applyLocale(false));
    }

}
