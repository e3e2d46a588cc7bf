package com.garvitor.framework.android.location.littlefluffylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.talnerio.islamhouse.quran.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationLibraryTest {

    /** A fix is stored for LocationInfo/AppSettings and announced with the action LocationService handles. */
    @Test
    public void fixIsStoredAndBroadcast() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationLibrary.initialiseLibrary(app, 240000L, 180000, true, app.getPackageName());
        LocationLibrary.useFineAccuracyForRequests(true);
        LocationLibrary.startAlarmAndListener(app);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.4225);
        fix.setLongitude(39.8262);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        LocationInfo info = AppSettings.getInstance().getLocation();
        assertEquals(21.4225f, info.lastLat, 1e-4f);
        assertEquals(39.8262f, info.lastLong, 1e-4f);
        assertEquals(LocationManager.GPS_PROVIDER, info.lastProvider);
        boolean sent = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent |= "com.talnerio.islamhouse.quran.littlefluffylocationlibrary.LOCATION_CHANGED".equals(i.getAction());
        }
        assertTrue(sent);
    }
}
