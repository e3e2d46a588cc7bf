/*
 * Picks the activity class used as the home screen and builds an intent that launches it from the
 * application context.
 */
package com.talnerio.islamhouse.quran.ui.util;

import android.content.Intent;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.garvitor.framework.android.app.AbstractApplication;

public class HomeNavigation {
    public static Class<?> getHomeActivityClass() {
        Class<?> clazz ;
        // Both values of the new-home setting choose HomeActivity.
        if (AppSettings.getInstance().isNewHomeEnabled())
            clazz = HomeActivity.class;
        else
            clazz =HomeActivity.class;
        return clazz;
    }

    public static Intent createHomeIntent() {
        Class<?> clazz = getHomeActivityClass();
        // The intent is built on the application object, so it needs no activity at hand.
        return new Intent(AbstractApplication.getApplication(), clazz);
    }

}
