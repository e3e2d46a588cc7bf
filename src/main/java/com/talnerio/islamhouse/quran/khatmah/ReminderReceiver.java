/*
 * Bridges reminder broadcasts to ReminderService while keeping the CPU awake until the service
 * finishes. onReceive copies the broadcast into a service intent, and startServiceWithWakeLock
 * acquires a static partial wake lock before starting it. The service later calls
 * stopServiceAndRelease. The lock is shared with the service through static state, and every step
 * is guarded by the same static monitor.
 */
package com.talnerio.islamhouse.quran.khatmah;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

public class ReminderReceiver extends BroadcastReceiver {
    static final Object lock = new Object();
    /**
     * Created lazily on first use and not reference-counted, so a single release undoes any number
     * of earlier acquires.
     */
    static PowerManager.WakeLock wakeLock;

    public static void stopServiceAndRelease(Service service, int startId) {
        synchronized (lock) {
            // stopSelfResult returns true only when startId is the newest start request, so the
            // lock stays held while later intents are still queued.
            if (wakeLock != null && service.stopSelfResult(startId)) {
                wakeLock.release();
            }
        }
    }

    public static void startServiceWithWakeLock(Context context, Intent intent) {
        synchronized (lock) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);

                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "StartingReminderService");
                wakeLock.setReferenceCounted(false);
            }

            // Acquire wakeLock
            wakeLock.acquire();

            // Start the service
            context.startService(intent);
        }
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent();
        service.setClass(context, ReminderService.class);
        service.setAction(intent.getAction());
        // The action and all extras are copied onto the service intent. The data Uri is not set on
        // it, which is why it travels as the string extra below.
        service.putExtras(intent);

        Uri uri = intent.getData();
        if (uri != null) {
            service.putExtra("extra_uri", uri.toString());
        }

        startServiceWithWakeLock(context, service);
    }
}
