package com.talnerio.islamhouse.quran.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Notification channels (API 26 and later) and service starts that match them.
 */
public class ChannelRegistry {

    public static void createChannel(Context context, String id, String name) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Creates the channel when it is missing (named by its id when name is null) and, on API 26 and
     * later, puts the service in the foreground with a notification on it, as
     * {@link #startServiceCompat} requires there.
     */
    public static void ensureChannel(Service service, String id, CharSequence name, int notificationId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm.getNotificationChannel(id) == null) {
            createChannel(service, id, String.valueOf(name != null ? name : id));
        }
        Notification notification = new NotificationCompat.Builder(service, id)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(service.getApplicationInfo().loadLabel(service.getPackageManager()))
                .setOngoing(true)
                .build();
        service.startForeground(notificationId, notification);
    }

    /**
     * Starts the intent's service; with no intent (AudioIntentReceiver's for a media key that it
     * does not map) nothing starts.
     */
    public static void startServiceCompat(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
