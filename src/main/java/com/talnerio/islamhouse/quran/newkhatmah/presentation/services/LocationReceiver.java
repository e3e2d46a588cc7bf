/*
 * Forwards each received broadcast to LocationService and holds a partial wake lock from receipt
 * until the service has handled it. onReceive copies the action and extras into an explicit intent
 * for startWithWakeLock. The service later calls releaseWakeLock with its start id. Both methods
 * synchronize on lock, so creating, acquiring and releasing the single shared wake lock never
 * interleave.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.garvitor.framework.android.utils.Logger;

public class LocationReceiver extends BroadcastReceiver {

    static final Object lock = new Object();

    static PowerManager.WakeLock wakeLock  = null;

    public static void releaseWakeLock(Service service, int startId) {
        synchronized (lock) {
            // The lock is released only when stopSelfResult accepts startId, which means no newer
            // start is pending.
            if (wakeLock != null && service.stopSelfResult(startId)) {
                wakeLock.release();
            }
        }
    }

    public static void startWithWakeLock(Context context, Intent intent) {
        synchronized (lock) {
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) context.getSystemService (Context .POWER_SERVICE );
                wakeLock = powerManager.newWakeLock (PowerManager .PARTIAL_WAKE_LOCK , "StartingLocationService");
                // Because the lock is not reference counted, one release undoes any number of
                // acquires.
                wakeLock.setReferenceCounted(false);
            }
            wakeLock.acquire();
            context.startService (intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("onReceive: action = '" + intent.getAction() + "' " + intent.toString());
        Intent newIntent = new Intent();
        newIntent.setClass(context, LocationService.class);
        newIntent.setAction(intent.getAction());
        newIntent.putExtras(intent);
        startWithWakeLock(context, newIntent);
    }
}
