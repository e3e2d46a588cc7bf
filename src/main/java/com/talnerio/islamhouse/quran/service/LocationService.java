/*
 * An IntentService that handles location actions one at a time on its worker thread, choosing a
 * handler by the Intent's action string. The start, stop and provider-change paths drive
 * LocationLibrary: they read whether GPS is on, initialise the library, then start or stop its
 * alarm and listener. The order of calls matters. onStartCommand first ensures a notification
 * channel on API 26 and above, then tags each Intent with its start id before queuing it. After
 * handling, onHandleIntent passes that id to LocationReceiver.releaseWakeLock, which stops the
 * service and frees the shared WakeLock.
 */
package com.talnerio.islamhouse.quran.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;

import com.talnerio.islamhouse.quran.util.ChannelRegistry;
import com.garvitor.framework.android.location.littlefluffylocation.LocationLibrary;
import com.garvitor.framework.android.utils.Logger;

public class LocationService extends IntentService {

    /**
     * Serves both as the worker thread name passed to the superclass and as the prefix of the
     * start id extra key.
     */
    private static final String TAG = LocationService.class.getName();
    /**
     * The extra that carries each Intent's own start id from onStartCommand to onHandleIntent.
     */
    private static final String EXTRA_START_ID = TAG + ".startId";

    public LocationService() {
        super(TAG);
    }

    private void handleLocationChanged(Intent intent) {

    }

    private void handleLocationTick(Intent intent) {

    }

    private void handleLocationUpdate(Intent intent) {

    }

    /**
     * If at least one of the GPS or network providers is on, the listener is stopped and then
     * started again, so it runs with accuracy matched to the new GPS state. If both are off, it is
     * only stopped.
     */
    private void handleProvidersChanged(Intent intent) {

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gpsProviderEnabled || networkProviderEnabled) {
            stopLocationListener(intent);
            startLocationListener(intent);
        } else if (!gpsProviderEnabled && !networkProviderEnabled) {
            stopLocationListener(intent);
        }
    }

    /**
     * Fine accuracy is requested only when GPS is enabled. After the alarm and listener start, an
     * update is forced so a fix is requested at once rather than at the next alarm. An
     * UnsupportedOperationException is logged and swallowed, so on a device without providers the
     * call does nothing.
     */
    private void startLocationListener(Intent intent) {

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        try {
            initLocationLibrary();
            LocationLibrary.useFineAccuracyForRequests(gpsProviderEnabled);
            LocationLibrary.startAlarmAndListener(getApplicationContext());
            LocationLibrary.forceLocationUpdate(getApplicationContext());
        } catch (UnsupportedOperationException e) {
            Logger.d("UnsupportedOperationException thrown - the device doesn't have any location providers");
        }

    }

    /**
     * Mirrors startLocationListener, except that it stops the library's alarm and listener. It
     * swallows the same exception.
     */
    private void stopLocationListener(Intent intent) {

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        try {
            initLocationLibrary();
            LocationLibrary.useFineAccuracyForRequests(gpsProviderEnabled);
            LocationLibrary.stopAlarmAndListener(getApplicationContext());
        } catch (UnsupportedOperationException e) {
            Logger.d("UnsupportedOperationException thrown - the device doesn't have any location providers");
        }

    }

    /**
     * Called before every start or stop, so the library is always initialised before it is used.
     * It passes 240000L, 180000, true and the package name; their meaning is defined by
     * LocationLibrary.
     */
    protected void initLocationLibrary() {
        LocationLibrary.initialiseLibrary(
                getBaseContext(),
                4 * 60 * 1000L,
                3 * 60 * 1000,
                true,
                getPackageName()
        );
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("LocationService.onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("RemiderService.onDestroy()");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();

        // Only these six actions are accepted. Any other action, including null, is logged as a
        // warning and the method returns at once.
        if (!"com.talnerio.islamhouse.quran.action.LOCATION_UPDATE".equals(action)
                && !"com.talnerio.islamhouse.quran.littlefluffylocationlibrary.LOCATION_CHANGED".equals(action)
                && !"com.talnerio.islamhouse.quran.littlefluffylocationlibrary.LOCATION_CHANGED_TICK".equals(action)
                && !"com.talnerio.islamhouse.quran.action.START_LOCATION_LISTENER".equals(action)
                && !"com.talnerio.islamhouse.quran.action.STOP_LOCATION_LISTENER".equals(action)
                && !"android.location.PROVIDERS_CHANGED".equals(action)) {
            Logger.w("Invalid action: " + action);
            return;
        } else {
            Logger.d("action: " + action);
            // The three library and update actions go to handlers that currently have empty
            // bodies. Only the start, stop and providers-changed actions touch LocationLibrary.
            if ("com.talnerio.islamhouse.quran.littlefluffylocationlibrary.LOCATION_CHANGED".equals(action)) {
                handleLocationChanged(intent);
            } else if ("com.talnerio.islamhouse.quran.littlefluffylocationlibrary.LOCATION_CHANGED_TICK".equals(action)) {
                handleLocationTick(intent);
            } else if ("com.talnerio.islamhouse.quran.action.LOCATION_UPDATE".equals(action)) {
                handleLocationUpdate(intent);
            } else if ("com.talnerio.islamhouse.quran.action.START_LOCATION_LISTENER".equals(action)) {
                startLocationListener(intent);
            } else if ("com.talnerio.islamhouse.quran.action.STOP_LOCATION_LISTENER".equals(action)) {
                stopLocationListener(intent);
            } else if ("android.location.PROVIDERS_CHANGED".equals(action)) {
                handleProvidersChanged(intent);
            }
        }
        // Runs after every accepted action. The WakeLock is freed only if stopSelfResult accepts
        // this Intent's start id, that is when no later start is queued.
        LocationReceiver.releaseWakeLock(this, intent.getIntExtra(EXTRA_START_ID, 0));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from API 26, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelRegistry.ensureChannel(
                    this,
                    "LOCATION_CHANNEL_ID",
                    null,
                    132
            );
        }
        // Stored on the Intent before super.onStartCommand queues it, so onHandleIntent passes
        // on this start's id and not a later one.
        intent.putExtra(EXTRA_START_ID, startId);
        return super.onStartCommand(intent, flags, startId);
    }

}
