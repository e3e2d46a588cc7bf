/*
 * Runs khatmah reminder work on a background worker thread, one intent at a time. Each intent
 * comes from ReminderReceiver or from ReminderManager.requestReminderUpdate. onHandleIntent
 * accepts four actions and routes each to the matching ReminderManager handler. After each intent
 * it returns the receiver's shared wake lock through stopServiceAndRelease, passing the start id
 * recorded in onStartCommand.
 */
package com.talnerio.islamhouse.quran.khatmah;

import android.app.IntentService;
import android.content.Intent;

import com.garvitor.framework.android.utils.Logger;

/**
 * Handles the khatmah reminder actions delivered by {@link ReminderReceiver}
 * and passes them on to {@link ReminderManager}
 */
public class ReminderService extends IntentService {
    private static final String threadName = ReminderService.class.getName();
    /**
     * Holds the id of the most recent start request. It is written on the main thread in
     * onStartCommand and read by the worker after each intent.
     */
    private int startId;

    /**
     * Constructor
     */
    public ReminderService() {
        // The worker thread is named after this class.
        super(threadName);
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d("RemiderService.onCreate()");
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d("RemiderService.onDestroy()");
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // Any other action is only logged, but the wake lock release below still runs for it.
        if (!"com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER".equals(action)
                && !"com.talnerio.islamhouse.quran.action.NOTIFICATION_CLICKED".equals(action)
                && !"com.talnerio.islamhouse.quran.action.KHATMAH_UPDATE_REMINDERS".equals(action)
                && !"com.talnerio.islamhouse.quran.action.KHATMAH_SCHEDULE_NEXT_REMINDER".equals(action)) {
            Logger.w("Invalid action: " + action);
        } else {
            Logger.d("action: " + action);

            // Check if the action is for a notification click
            if ("com.talnerio.islamhouse.quran.action.NOTIFICATION_CLICKED".equals(action)) {
                ReminderManager.getInstance().onNotificationClicked(intent);
            } else if ("com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER".equals(action)) {
                // The current reminder is shown first, and only then is the following reminder
                // picked and its alarm set.
                ReminderManager.getInstance().onReminderAlarm(intent);
                ReminderManager.getInstance().onScheduleNext(intent);
            } else if ("com.talnerio.islamhouse.quran.action.KHATMAH_UPDATE_REMINDERS".equals(action)) {
                // This is a full rebuild. It clears and reschedules today's reminders and sets the
                // midnight update alarm.
                ReminderManager.getInstance().onUpdateReminders(intent);
            } else if ("com.talnerio.islamhouse.quran.action.KHATMAH_SCHEDULE_NEXT_REMINDER".equals(action)) {
                ReminderManager.getInstance().onScheduleNext(intent);
            }
        }

        // This runs after every intent, including unknown actions.
        ReminderReceiver.stopServiceAndRelease(this, startId);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int,
     * int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The id is recorded before the base class queues the intent, so the worker can pass it to
        // stopServiceAndRelease.
        this.startId = startId;

        return super.onStartCommand(intent, flags, startId);
    }
}
