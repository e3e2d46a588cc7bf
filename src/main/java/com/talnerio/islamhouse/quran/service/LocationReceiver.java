package com.talnerio.islamhouse.quran.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.talnerio.islamhouse.quran.util.ChannelRegistry;
import com.garvitor.framework.android.utils.Logger;

/**
 * Receives location broadcasts and offloads them to {@link LocationService}.
 * <p/>
 * A Receiver should do as little work as possible, so the processing of the location changes is done
 * in a single place, the Service.
 * <p/>
 * In order to not be killed by the OS after the Receiver is finished one acquires a WakeLock.<br/>
 * The same WakeLock is shared for all posted Intents and released once {@link LocationService}
 * was able to stop itself.
 */
public class LocationReceiver extends BroadcastReceiver {

    /**
     * One WakeLock shared by every start request, created once and never replaced; all reads and
     * writes go through the lock monitor.
     */
    static PowerManager.WakeLock wakeLock;
    static final Object lock = new Object();

    /**
     * When a service (like the {@link LocationService}) is finished with its work it can stop itself.<br/>
     * It only gets stopped if the given start id is the most recent one; only then the WakeLock is released.<br/>
     * {@link LocationService#onHandleIntent(Intent)} calls this static method to release the WakeLock.
     */
    public static void releaseWakeLock(Service service, int startId) {
        // we lock our monitor on our own custom object
        synchronized (lock) {
            // only if to prevent unexpected null pointer exceptions
            if (wakeLock != null) {
                // the parameter here is the Id from onStartCommand(Intent, int, int)
                if (service.stopSelfResult(startId)) {
                    // Reached only when stopSelfResult accepted startId as the latest start. If a
                    // newer start arrived meanwhile, the lock stays held for that newer Intent.
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Acquires the shared WakeLock and starts the service with the given Intent,
     * so the service is kept alive long enough to process the action.
     */
    public static void acquireWakeLockAndStart(Context context, Intent intent) {
        // Acquiring and starting the service share a monitor with releaseWakeLock, so a release
        // can't slip in between this acquire and the service start.
        synchronized (lock) {
            // we create the WakeLock lazily only once
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may go off. Because the
                // lock is not reference counted, each acquire(6000) restarts the 6 second timeout
                // rather than stacking, and one release() frees it however many starts came in.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        LocationReceiver.class.getSimpleName() + ":StartingLocationService"
                );
                // we acquire not reference counted
                wakeLock.setReferenceCounted(false);
            }
            // we hold our WakeLock for 6 seconds
            wakeLock.acquire(6000);
            // we start the service through ChannelRegistry
            ChannelRegistry.startServiceCompat(context, intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("onReceive: action = '" + intent.getAction() + "' " + intent.toString());
        // we create a new Intent and add all the information it has
        Intent serviceIntent = new Intent();
        // The Intent is rebuilt to target LocationService explicitly, carrying over the received
        // action and all extras.
        serviceIntent.setClass(context, LocationService.class);
        serviceIntent.setAction(intent.getAction());
        serviceIntent.putExtras(intent);
        // start the service
        acquireWakeLockAndStart(context, serviceIntent);
    }
}
