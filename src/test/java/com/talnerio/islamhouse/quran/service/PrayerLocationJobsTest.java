/*
 * Covers prayer times worked out from a stored position and the chosen calculation method, and the
 * start of the location service after the permission answer. It also covers LocationReceiver
 * handing fixes on under a wake lock, stopping by the handled start id, and removal of the
 * new-plan form's tracker. Static singletons are cleared and the default time zone set to Riyadh
 * before each test, so Calendar reads local clock times.
 */
package com.talnerio.islamhouse.quran.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvitor.framework.android.location.littlefluffylocation.LocationInfo;
import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.AppSettingsFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.CalcMethodDialog;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.CreateKhatmah;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrayerLocationJobsTest {
    private static final String[] FINE = {Manifest.permission.ACCESS_FINE_LOCATION};
    private TimeZone saved;

    @Before
    public void riyadh() {
        // Clearing the static settings and wake lock stops a lock or settings left by an earlier
        // test from affecting this one.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationReceiver.class, "wakeLock", null);
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    /** Each of the seven times, as "HH:mm" in Riyadh, within two minutes of the expected one. */
    private static void assertTimes(Long[] times, String... expected) {
        assertEquals(7, times.length);
        for (int i = 0; i < 7; i++) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(times[i]);
            String[] hm = expected[i].split(":");
            int want = Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
            assertEquals("slot " + i, want, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE), 2);
            assertEquals(15, at.get(Calendar.DAY_OF_MONTH));
        }
    }

    private static View rowWithText(View root, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the given
        // text, or null if none does.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = rowWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Riyadh, 15 June 2024, as the adhan library (npm adhan 4.4.6, Shafi'i asr) gives them: Umm
     * al-Qura (the default method), then Egyptian as chosen on the settings screen.
     */
    @Test
    public void prayerTimesFollowStoredLocationAndChosenMethod() throws Exception {
        HomeActivity home = AppDriver.launch();
        AppSettings settings = AppSettings.getInstance();
        // the position CreateKhatmah stores once located; the location library has no fix yet
        settings.setKhatmahLat(24.7136f);
        settings.setKhatmahLong(46.6753f);
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, so the millis are exactly 09:00 local time on 15 June.
        day.clear();
        day.set(2024, Calendar.JUNE, 15, 9, 0);
        assertTimes(settings.getPrayerTimes(day.getTimeInMillis()),
                "03:32", "05:04", "11:54", "15:15", "18:44", "18:44", "20:14");

        AppDriver.drawer(home, MainMenu.SETTINGS_INDEX, AppSettingsFragment.class);
        View screen = AppDriver.content(home).getView();
        AppDriver.tap(rowWithText(screen, home.getString(R.string.setting_calc_method)));
        CalcMethodDialog dialog = AppDriver.dialog(CalcMethodDialog.class);
        ListView methods = dialog.findViewById(R.id.lst_methods);
        AppDriver.layout(methods);
        // Row 1 of the method list is Egyptian, checked by its first text before it is clicked.
        View egypt = methods.getChildAt(1);
        assertTrue(AppDriver.texts(egypt).get(0).startsWith("Egyptian"));
        methods.performItemClick(egypt, 1, 1);
        assertFalse(dialog.isShowing());
        assertEquals(1, settings.getCalculationMethod());
        // Only fajr and isha move under the Egyptian method; the other five slots keep their
        // times.
        assertTimes(settings.getPrayerTimes(day.getTimeInMillis()),
                "03:27", "05:04", "11:54", "15:15", "18:44", "18:44", "20:10");
    }

    /**
     * Denied, the permission stops the service; granted, the started service stores the device's
     * fix, whose broadcast LocationReceiver hands on to the service under a wake lock that the
     * handled intent releases.
     */
    @Test
    public void serviceStartedOnPermissionStoresTheDeviceFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and the fix simulated before launch, so the location manager already has
        // it when the service asks.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.7136);
        fix.setLongitude(46.6753);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);

        HomeActivity home = AppDriver.launch();
        assertEquals(FINE[0], shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with a denial stops LocationService and starts no service.
        home.onRequestPermissionsResult(1, FINE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());

        // The shadow grant comes before the result so the service's own permission check also
        // passes.
        shadowOf(app).grantPermissions(FINE);
        home.onRequestPermissionsResult(1, FINE, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("com.talnerio.islamhouse.quran.action.START_LOCATION_LISTENER", start.getAction());
        Robolectric.buildIntentService(LocationService.class, start).create().startCommand(0, 1);
        // Waits until the stored latitude matches the simulated fix, as work runs off the test
        // thread.
        AppDriver.idleUntil(() -> AppSettings.getInstance().getLocation().lastLat == 24.7136f);
        LocationInfo stored = AppSettings.getInstance().getLocation();
        assertEquals(46.6753f, stored.lastLong, 0f);
        assertEquals(LocationManager.GPS_PROVIDER, stored.lastProvider);

        Intent handedOn = shadowOf(app).getNextStartedService();
        assertEquals("com.talnerio.islamhouse.quran.littlefluffylocationlibrary.LOCATION_CHANGED", handedOn.getAction());
        assertEquals(LocationService.class.getName(), handedOn.getComponent().getClassName());
        // The wake lock taken when the fix was handed on must still be held until the handed-on
        // intent is processed.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        long held = SystemClock.uptimeMillis();
        Robolectric.buildIntentService(LocationService.class, handedOn).create().startCommand(0, 2);
        AppDriver.awaitOtherThreads(() -> !lock.isHeld());
        // Held time under 6000 ms shows the handled intent released the lock, not a timeout.
        assertTrue("released by the service, not by its timeout", SystemClock.uptimeMillis() - held < 6000);
    }

    /**
     * Two location broadcasts whose starts both come before the first is handled: handling the
     * first stops the service by its own start id, not by the later one (which would drop the
     * queued second), in both location services.
     */
    @Test
    public void handlingAnIntentStopsOnlyItsOwnStart() throws Exception {
        firstOfTwoStartsStopsItsOwn(LocationService.class, new LocationReceiver());
        firstOfTwoStartsStopsItsOwn(com.talnerio.islamhouse.quran.newkhatmah.presentation.services.LocationService.class,
                new com.talnerio.islamhouse.quran.newkhatmah.presentation.services.LocationReceiver());
    }

    private static <T extends IntentService> void firstOfTwoStartsStopsItsOwn(Class<T> type, BroadcastReceiver receiver) {
        Application app = RuntimeEnvironment.getApplication();
        // Two broadcasts give two service starts before either has been handled.
        receiver.onReceive(app, new Intent("com.talnerio.islamhouse.quran.action.LOCATION_UPDATE"));
        receiver.onReceive(app, new Intent("com.talnerio.islamhouse.quran.action.LOCATION_UPDATE"));
        Intent first = shadowOf(app).getNextStartedService();
        T service = Robolectric.buildIntentService(type, first).create().get();
        // The worker looper is paused so both starts are queued before the first intent runs.
        Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
        shadowOf(worker).pause();
        service.onStartCommand(first, 0, 1);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Handling one intent must stop with start id 1; stopping with id 2 would end the service
        // with the second intent still queued.
        shadowOf(worker).runOneTask();
        assertEquals(1, shadowOf(service).getStopSelfResultId());
        shadowOf(worker).unPause();
    }

    /** The tracker that the new-plan form locates with keeps no update request once the form is left. */
    @Test
    public void locatingOnTheNewPlanFormEndsWithTheForm() throws Exception {
        HomeActivity home = KhatmahSteps.launch();
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        KhatmahSteps.openNewForm(home);
        CreateKhatmah form = (CreateKhatmah) AppDriver.content(home);
        // Called directly, since no fix arrives here to start locating.
        form.checkGpsAndLocate(); // what an out-of-range fix from Play services (absent here) leads to
        Object tracker = ReflectionHelpers.getField(form, "gpsTracker");
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(tracker));
        // Leaving the form must remove the tracker from the location manager's update listeners.
        home.onBackPressed();
        AppDriver.idleUntil(() -> !form.isAdded());
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(tracker));
    }
}
