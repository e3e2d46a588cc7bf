/*
 * Arms and disarms the alarms that deliver a khatmah to AlarmReciever. scheduleAlarms creates one
 * broadcast PendingIntent per KhatmahTime, keyed by that time's request code and carrying the
 * marshalled khatmah and time, and sets it as an RTC_WAKEUP alarm at the time's millis.
 * cancelAlarms rebuilds a PendingIntent for the same receiver and request code, cancels it, and
 * also cancels the notification posted under the khatmah id. Request codes are what tell alarms
 * apart, so each time needs its own code.
 */
package com.talnerio.islamhouse.quran.newkhatmah.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahTime;
import com.talnerio.islamhouse.quran.util.NotificationHelper;
import com.talnerio.islamhouse.quran.util.ParcelableUtil;
import com.garvitor.framework.android.app.AbstractApplication;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AlarmScheduler {
    /**
     * Used to get the alarm service and to build PendingIntents.
     */
    private final Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }


    private void cancelNotification(int id) {
        NotificationHelper notificationHelper = NotificationHelper.getInstance(AbstractApplication.getApplication());
        notificationHelper.cancel(id);
    }

    /**
     * PendingIntent matching ignores extras, so an intent for the same receiver with the same
     * request code finds the alarm that scheduleAlarms set.
     */
    private void cancelAlarm(Khatamh khatmah, KhatmahTime time) {
        AlarmManager alarmManager;
        PendingIntent pendingIntent;
        Intent intent;

        intent = new Intent(context, AlarmReciever.class);
        pendingIntent = PendingIntent.getBroadcast(context, time.getRequestCode()
                , intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        // Runs once per time, always with the same khatmah id.
        cancelNotification(khatmah.getKhatmahId());
    }

    public void cancelAlarms(Khatamh khatmah, KhatmahTime[] times) {
        // A null or empty array cancels nothing, including the notification.
        if (times == null || times.length <= 0) {
            return;
        }

        for (int i = 0; i < times.length; i++) {
            cancelAlarm(khatmah, times[i]);
        }
    }


    public void scheduleAlarms(Khatamh khatmah, KhatmahTime[] times) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (times == null || times.length <= 0) {
            return;
        }

        for (int i = 0; i < times.length; i++) {

            Intent intent = new Intent(context, AlarmReciever.class);
            Bundle bundle = new Bundle();
            // FLAG_UPDATE_CURRENT below replaces the extras of an existing PendingIntent with the
            // same request code, so rescheduling carries the latest khatmah state.
            bundle.putByteArray("KHATMAH_EXTRA", ParcelableUtil.marshall(khatmah));
            bundle.putByteArray("time_extra", ParcelableUtil.marshall(times[i]));
            intent.putExtras(bundle);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, times[i].getRequestCode()
                    , intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


            // Current instant. The time zone and locale do not affect getTimeInMillis.
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.ENGLISH);
            // Only times that are still ahead are scheduled
            if (calendar.getTimeInMillis() <= times[i].getTimeMillis()) {
                // A time equal to now is still set. On newer Android versions set is inexact, so
                // delivery can come somewhat after timeMillis.
                alarmManager.set(AlarmManager.RTC_WAKEUP, times[i].getTimeMillis(), pendingIntent);
            }
        }
    }


}
