/*
 * Handles the location intents forwarded by LocationReceiver, one at a time on the IntentService
 * worker thread. onStartCommand tags each intent with its start id. onHandleIntent dispatches
 * known actions, and the start or stop requests initialise LocationLibrary and then start or stop
 * its alarm and listener. After handling, the start id is passed to
 * LocationReceiver.releaseWakeLock so the wake lock taken at broadcast time can be dropped.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.garvitor.framework.android.location.littlefluffylocation.LocationLibrary;

/**
 * This service does the actual work of start/stopping/responding to
 * LocationLibrary requests
 */
public class LocationService extends IntentService {
    /**
     * Also prefixes EXTRA_START_ID, so the extra key is unique to this class.
     */
    private static
    final String serviceName = LocationService.class.getName();

    /**
     * The extra that carries each Intent's own start id from onStartCommand to the worker thread.
     */
    private static final String EXTRA_START_ID = serviceName + ".startId";

    public LocationService () {
        // IntentService uses this name for its worker thread.
        super(serviceName);
    }

    /**
     * Runs at the start of both startLocationListener and stopLocationListener, so the library is
     * initialised before each group of calls in this service.
     */
    protected void initLibrary ( ) {
        LocationLibrary.initialiseLibrary(getBaseContext(),
                                          240000l, //known best location update time
                                          180000, //forced location update time
                                          true,
                                          getPackageName());
    }

    private void startLocationListener (Intent intent) {
        LocationManager locationManager =
            (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Fine accuracy is requested only when the GPS provider is enabled at the moment of the
        // call.
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // If the library throws UnsupportedOperationException, the remaining calls are skipped and
        // the method returns normally.
        try {
            initLibrary();

            LocationLibrary.useFineAccuracyForRequests(isGpsProviderEnabled);
            LocationLibrary.startAlarmAndListener(getApplicationContext());
            LocationLibrary.forceLocationUpdate(getApplicationContext());
        } catch(UnsupportedOperationException e) {
        }
    }

    private void stopLocationListener (Intent intent) {
        LocationManager locationManager =
            (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The accuracy setting is applied before stopping as well, mirroring the start path.
        boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        try {
            initLibrary();

            LocationLibrary.useFineAccuracyForRequests(isGpsProviderEnabled);
            LocationLibrary.stopAlarmAndListener(getApplicationContext());
        } catch(UnsupportedOperationException e) {
        }
    }

    private
    void onLocationUpdate (Intent intent) {
    }

    private
    void onLocationChanged (Intent intent) {
    }

    private
    void onLocationChangedTick (Intent intent) {
    }

    private
    void onProvidersChanged (Intent intent) {
        LocationManager locationManager = (LocationManager) this.getSystemService(
            LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // If any provider is on, the listener is restarted by stopping and then starting it, so
        // the GPS check is redone. For example, if GPS turns off while the network stays on, the
        // restart uses non-fine accuracy. If both providers are off, the listener is only stopped.
        if ( gpsEnabled || networkEnabled ) {
            stopLocationListener(intent);
            startLocationListener(intent);
        }
        else if(!gpsEnabled && !networkEnabled) {
            stopLocationListener(intent);
        }
    }

    @Override
    public
    void onCreate ( ) {
        super.onCreate();
    }

    @Override
    public
    void onDestroy ( ) {
        super.onDestroy();
    }

    @Override
    protected
    void onHandleIntent (Intent intent) {
        String action = intent.getAction();

        // Any other action, including a null one, is ignored. A literal's equals(null) is false,
        // so a null action returns here.
        if(!("com.talnerio.islamhouse.quran.action.LOCATION_UPDATE"                              .equals(action) ||
             "com.talnerio.islamhouse.quran.littlefluffylocationlibrary.LOCATION_CHANGED"       .equals(action) ||
             "com.talnerio.islamhouse.quran.littlefluffylocationlibrary.LOCATION_CHANGED_TICK"  .equals(action) ||
             "com.talnerio.islamhouse.quran.action.START_LOCATION_LISTENER"                     .equals(action) ||
             "com.talnerio.islamhouse.quran.action.STOP_LOCATION_LISTENER"                      .equals(action) ||
             "android.location.PROVIDERS_CHANGED"                                                  .equals(action) )){
            return;
        }

        // Exactly one branch runs per intent. The first three actions currently reach handlers
        // with empty bodies.
        if ("com.talnerio.islamhouse.quran.littlefluffylocationlibrary.LOCATION_CHANGED".equals(action)) {
            onLocationChanged(intent);
        } else if ("com.talnerio.islamhouse.quran.littlefluffylocationlibrary.LOCATION_CHANGED_TICK".equals(action)) {
            onLocationChangedTick(intent);
        } else if ( "com.talnerio.islamhouse.quran.action.LOCATION_UPDATE".equals(action) ) {
            onLocationUpdate(intent);
        } else if ( "com.talnerio.islamhouse.quran.action.START_LOCATION_LISTENER".equals(action)) {
            startLocationListener (intent);
        } else if ( "com.talnerio.islamhouse.quran.action.STOP_LOCATION_LISTENER".equals(action)) {
            stopLocationListener (intent);
        }  else if ( "android.location.PROVIDERS_CHANGED".equals(action)) {
            onProvidersChanged(intent);
        }

        // At the end, always release the wake lock
        LocationReceiver.releaseWakeLock(this, intent.getIntExtra(EXTRA_START_ID, 0));
    }

    @Override
    public
    int onStartCommand (Intent intent, int flags, int startId) {
        // Stored on the intent before super queues it for the worker thread, so handling code
        // reads this start's id.
        intent.putExtra(EXTRA_START_ID, startId);
        // Calling super queues the tagged intent for onHandleIntent and keeps IntentService's own
        // start handling.
        return super.onStartCommand(intent, flags, startId);
    }

}
