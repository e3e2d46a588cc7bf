/*
 * A single shared instance keeps the built notifications in a map keyed by id, so one caller can
 * build a notification and another can post, repost or cancel it by id alone; posting does nothing
 * until a notification has been built under that id, and a later build under the same id replaces
 * the stored one.
 */
package com.talnerio.islamhouse.quran.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Builds the reminder notifications (on the "CHAT_HEAD_ID" channel that QuranApplication creates),
 * keeps them by id, and posts or cancels them.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "CHAT_HEAD_ID";
    private static NotificationHelper instance;

    private final Context context;
    private final SparseArray<Notification> notifications = new SparseArray<Notification>();

    private NotificationHelper(Context context) {
        // The instance lives for the whole process, so it keeps the application context rather
        // than the caller's, which would otherwise hold on to an activity that passed itself in.
        this.context = context.getApplicationContext();
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Builds notification id; a tap starts the activity of intent. defaults are
     * Notification.DEFAULT_* flags, to which sound and lights add theirs.
     */
    public void createNotification(int id, CharSequence ticker, CharSequence title, CharSequence message,
                                   Intent intent, int defaults, boolean autoCancel, boolean sound, boolean lights) {
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        // The id is also the request code, so each id gets its own pending intent;
        // FLAG_UPDATE_CURRENT makes a rebuild under the same id carry the new intent's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setDefaults(defaults)
                .setAutoCancel(autoCancel)
                .build();
        // A duplicate id overwrites the earlier notification, and the new one is what
        // showNotification and refresh then post.
        notifications.put(id, notification);
    }

    public void showNotification(int id, CharSequence ticker, CharSequence title, CharSequence message,
                                 Intent intent, int defaults, boolean autoCancel, boolean sound, boolean lights) {
        createNotification(id, ticker, title, message, intent, defaults, autoCancel, sound, lights);
        showNotification(id);
    }

    /**
     * Posts the notification built under id, if any.
     */
    public void showNotification(int id) {
        Notification notification = notifications.get(id);
        if (notification != null) {
            NotificationManagerCompat.from(context).notify(id, notification);
        }
    }

    /**
     * Posts notification id again.
     */
    public void refresh(int id) {
        showNotification(id);
    }

    public void cancel(int id) {
        // The map entry is dropped as well, so a later refresh or showNotification of this id
        // posts nothing until it is built again.
        notifications.remove(id);
        NotificationManagerCompat.from(context).cancel(id);
    }
}
