/*
 * Tracks the device location for the whole process through static state. initialiseLibrary sets
 * the alarm period, the maximum fix age, the broadcast policy and the action prefix;
 * startAlarmAndListener then registers one FixListener with LocationManager and a repeating alarm,
 * and stopAlarmAndListener undoes both. Every fix goes through onFix, which writes it to the
 * default shared preferences and may broadcast the change action; it can come from that listener,
 * from a one-shot request, or from a recent enough last known location in forceLocationUpdate.
 * Call initialiseLibrary first, since the actions are built from broadcastPrefix and the provider
 * fallback reads the first listed provider.
 */
package com.garvitor.framework.android.location.littlefluffylocation;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

/**
 * Keeps the last location fix current through android.location.LocationManager: a listener stores
 * every fix in the default shared preferences (read back by {@link LocationInfo}) and broadcasts
 * {@code <prefix>.littlefluffylocationlibrary.LOCATION_CHANGED}; an alarm broadcasts
 * {@code <prefix>.littlefluffylocationlibrary.LOCATION_CHANGED_TICK} every alarm period.
 */
public class LocationLibrary {

    /**
     * Defaults used until initialiseLibrary replaces them; alarmFrequency is in milliseconds and
     * is also the minimum time between listener updates, and locationMaximumAge is the largest fix
     * age, in milliseconds, that forceLocationUpdate accepts.
     */
    private static long alarmFrequency = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    private static int locationMaximumAge = (int) AlarmManager.INTERVAL_HOUR;
    private static boolean broadcastEveryLocationUpdate;
    private static String broadcastPrefix;
    private static boolean useFineAccuracy;
    /**
     * The one continuous listener, kept so that a restart or a stop can unregister it; the
     * synchronized start and stop methods are the ones that change it.
     */
    private static LocationListener listener;

    private LocationLibrary() {
    }

    /**
     * @throws UnsupportedOperationException when the device has no location provider
     */
    public static void initialiseLibrary(Context context, long alarmFrequency, int locationMaximumAge,
                                         boolean broadcastEveryLocationUpdate, String broadcastPrefix) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Failing here keeps getProvider's fallback to the first listed provider from reading an
        // empty list.
        if (lm == null || lm.getAllProviders().isEmpty()) {
            throw new UnsupportedOperationException("No location providers");
        }
        LocationLibrary.alarmFrequency = alarmFrequency;
        LocationLibrary.locationMaximumAge = locationMaximumAge;
        LocationLibrary.broadcastEveryLocationUpdate = broadcastEveryLocationUpdate;
        LocationLibrary.broadcastPrefix = broadcastPrefix;
    }

    public static void useFineAccuracyForRequests(boolean useFineAccuracy) {
        LocationLibrary.useFineAccuracy = useFineAccuracy;
    }

    private static String getLocationChangedAction() {
        return broadcastPrefix + ".littlefluffylocationlibrary.LOCATION_CHANGED";
    }

    private static String getLocationTickAction() {
        return broadcastPrefix + ".littlefluffylocationlibrary.LOCATION_CHANGED_TICK";
    }

    public static synchronized void startAlarmAndListener(final Context context) {
        final Context app = context.getApplicationContext();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (listener != null) {
            // Removing the previous listener first means repeated starts leave a single
            // registration rather than several.
            lm.removeUpdates(listener);
        }
        listener = new FixListener(app, false);
        // A minimum distance of 0 leaves the time period as the only limit on updates; the
        // callbacks run on the main thread.
        lm.requestLocationUpdates(getProvider(lm), alarmFrequency, 0, listener, Looper.getMainLooper());

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, and the first tick comes one period from now;
        // the PendingIntent matches the one stopAlarmAndListener cancels.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + alarmFrequency,
                alarmFrequency, tickIntent(app));
    }

    public static synchronized void stopAlarmAndListener(Context context) {
        Context app = context.getApplicationContext();
        if (listener != null) {
            ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
            listener = null;
        }
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(tickIntent(app));
    }

    /**
     * Stores the last known fix at once when it is younger than the maximum age, otherwise asks the
     * provider for a single new fix.
     */
    public static void forceLocationUpdate(Context context) {
        Context app = context.getApplicationContext();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        String provider = getProvider(lm);
        Location last = lm.getLastKnownLocation(provider);
        // Example: with a one-hour maximum age, a last fix 10 minutes old is stored and broadcast
        // at once; a fix 2 hours old, or no fix, leads to a single new request, whose result is
        // also forced.
        if (last != null && System.currentTimeMillis() - last.getTime() < locationMaximumAge) {
            onFix(app, last, true);
        } else {
            lm.requestSingleUpdate(provider, new FixListener(app, true), Looper.getMainLooper());
        }
    }

    private static String getProvider(LocationManager lm) {
        // GPS is used only when fine accuracy is requested and GPS is enabled; otherwise the
        // network provider is picked whenever it exists, even if disabled, and failing that the
        // first listed provider.
        if (useFineAccuracy && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (lm.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return lm.getAllProviders().get(0);
    }

    private static PendingIntent tickIntent(Context context) {
        Intent tick = new Intent(getLocationTickAction()).setPackage(context.getPackageName());
        // Request code 0 and an identical intent make every call return a matching PendingIntent,
        // so setting the alarm again replaces the old one and cancel finds it.
        return PendingIntent.getBroadcast(context, 0, tick,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Stores the fix; broadcasts it when it moved, when every update is to be broadcast, or when
     * forced.
     */
    static void onFix(Context context, Location location, boolean forced) {
        // Read before the edit below, so the comparison sees the fix stored last rather than this
        // one.
        LocationInfo previous = new LocationInfo(context);
        // Compares at float precision, the precision the values are stored at, so an exactly
        // repeated fix counts as not moved.
        boolean moved = previous.lastLat != (float) location.getLatitude()
                || previous.lastLong != (float) location.getLongitude();
        long now = System.currentTimeMillis();
        boolean broadcast = moved || broadcastEveryLocationUpdate || forced;
        // Every field goes into one editor with one apply. The update time falls back to now when
        // the fix carries no time, and the broadcast time keeps its old value unless this fix is
        // broadcast.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat(LocationInfo.KEY_LAST_LAT, (float) location.getLatitude())
                .putFloat(LocationInfo.KEY_LAST_LONG, (float) location.getLongitude())
                .putInt(LocationInfo.KEY_LAST_ACCURACY, (int) location.getAccuracy())
                .putFloat(LocationInfo.KEY_LAST_SPEED, location.getSpeed())
                .putString(LocationInfo.KEY_LAST_PROVIDER, location.getProvider())
                .putLong(LocationInfo.KEY_LAST_UPDATE, location.getTime() > 0 ? location.getTime() : now)
                .putLong(LocationInfo.KEY_LAST_BROADCAST, broadcast ? now : previous.lastLocationBroadcastTimestamp)
                .apply();
        if (broadcast) {
            context.sendBroadcast(new Intent(getLocationChangedAction()).setPackage(context.getPackageName()));
        }
    }

    private static class FixListener implements LocationListener {
        private final Context context;
        private final boolean forced;

        FixListener(Context context, boolean forced) {
            this.context = context;
            this.forced = forced;
        }

        @Override
        public void onLocationChanged(Location location) {
            // forced is fixed when the listener is built: true for the one-shot request from
            // forceLocationUpdate, false for the continuous listener.
            onFix(context, location, forced);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
