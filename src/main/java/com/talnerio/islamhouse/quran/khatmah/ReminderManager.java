package com.talnerio.islamhouse.quran.khatmah;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.SplashActivity;
import com.talnerio.islamhouse.quran.prayer.PrayerSettings;
import com.talnerio.islamhouse.quran.prayer.PrayerTime;
import com.talnerio.islamhouse.quran.prayer.PrayerTimesCalculator;
import com.talnerio.islamhouse.quran.util.NotificationHelper;
import com.garvitor.framework.android.app.AbstractApplication;
import com.garvitor.framework.android.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Reminder manager that is responsible for handling reminder operations like
 * scheduling, cancelling and notification clicks
 *
 * @see Reminder
 */
public class ReminderManager {

    /**
     * Today's reminders keyed by trigger time in milliseconds, so at most one reminder per
     * instant. Null until the first addReminder, and held only in memory.
     */
    private Hashtable<Long, Reminder> reminders;
    private static ReminderManager instance;
    private final Object lock = new Object();
    private PowerManager.WakeLock wakeLock;

    /**
     * Constructor
     */
    protected ReminderManager() {
    }

    /**
     * Singleton reference
     *
     * @return
     */
    public static ReminderManager getInstance() {
        if (instance == null) {
            instance = new ReminderManager();
        }

        return instance;
    }

    /**
     * All pending intents share request code 0 and the receiver class, and extras do not count in
     * intent matching. So one with the same action replaces, and with FLAG_CANCEL_CURRENT cancels,
     * the earlier one and any alarm set with it.
     */
    private PendingIntent createPendingIntent(String intentAction, Bundle bundle) {
        Intent intent = new Intent(AbstractApplication.getApplication(), ReminderReceiver.class);

        // Set intent action
        intent.setAction(intentAction);

        // Add extras if any
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        return PendingIntent.getBroadcast(AbstractApplication.getApplication(), 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Looks up today's stored slot matching the given reminder time; type 1
     * reminders are matched 30 minutes earlier
     */
    private String findTimeSlot(int type, long reminderTime) {
        // Type 1 reminders sit 30 minutes after their prayer, so subtracting 30 minutes recovers
        // the slot they are stored under. For example, a 12:40 reminder looks up slot "12:10".
        long time = type == 1 ? reminderTime - (30 * 60 * 1000) : reminderTime;

        // Convert this time into a date format: HH:mm
        String slot = new SimpleDateFormat("HH:mm", Locale.ENGLISH)
                .format(new java.util.Date(time));

        String result = "";
        AppSettings settings = AppSettings.getInstance();
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Entries are split on ";;" and fields on ";". Fields 0 to 2 are year, 0-based Calendar
        // month and day, field 3 must be 1, field 4 is HH:mm, and fields 5 and 6 make up the
        // result "hour;minute".
        String[] slots = settings.getKhatmahDaysWithPages().split(";;");
        for (int i = 0; i < slots.length; i++) {
            String[] fields = slots[i].split(";");
            // Entries with an empty first field are skipped. Only entries dated today can match,
            // and "" is returned when none does.
            if (!fields[0].equals("")
                    && Integer.parseInt(fields[0]) == cal.get(Calendar.YEAR)
                    && Integer.parseInt(fields[1]) == cal.get(Calendar.MONTH)
                    && Integer.parseInt(fields[2]) == cal.get(Calendar.DAY_OF_MONTH)
                    && Integer.parseInt(fields[3]) == 1
                    && slot.equals(fields[4])) {
                result = fields[5] + ";" + fields[6];
                break;
            }
        }

        return result;
    }

    /**
     * Builds today's set: one type 1 reminder 30 minutes after each included prayer, plus one type
     * 0 reminder per extra HH:mm time. addReminder drops any second reminder at the same instant.
     */
    private void scheduleReminders(long timeMillis) {
        AppSettings settings = AppSettings.getInstance();
        PrayerSettings prayerSettings = settings.getPrayerSettings();

        // Get prayer times
        PrayerTime[] times = PrayerTimesCalculator.calculateForTime(timeMillis,
                prayerSettings.getLatitude(), prayerSettings.getLongitude(),
                prayerSettings.getTimeZoneOffset(), prayerSettings);

        // Get other prayers
        String[] otherTimes = settings.getKhatmahTimes(false);

        Resources res = AbstractApplication.getApplication().getResources();
        String ticker = res.getString(R.string.ticker_khatmah_notification);
        String title = res.getString(R.string.title_khatmah_notification);
        String notification = res.getString(R.string.msg_khatmah_notification);

        for (int i = 0; i < times.length; i++) {
            PrayerTime prayer = times[i];

            // Check if should include this prayer time
            if (settings.isPrayerEnabled(prayer.getMethod())) {
                // First, calculate the time to start reading
                long startTime = prayer.getTime() + (30 * 60 * 1000);

                // Create and add the reminder
                Reminder reminder = new Reminder(startTime,
                        ticker,
                        title,
                        notification,
                        "com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER",
                        1);
                addReminder(reminder);
            }
        }

        // Schedule other times
        if (otherTimes != null) {
            for (int i = 0; i < otherTimes.length; i++) {
                long time = parseTimeToMillis(otherTimes[i]);
                Reminder reminder = new Reminder(time,
                        ticker,
                        title,
                        notification,
                        "com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER",
                        0);
                addReminder(reminder);
            }
        }

        // A count mismatch is only logged, and scheduling goes on regardless.
        int count = settings.getPrayerCount();
        if (getReminderCount() != count) {
            Logger.w("MISMATCH:: Total reminders count in settings is not matching the real calculated reminders!");
        }
    }

    private void setAlarm(long time, PendingIntent intent, boolean exact) {
        AlarmManager am =
                (AlarmManager) AbstractApplication.getApplication()
                        .getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP wakes the device. RTC fires only once the device is next awake.
        if (exact) {
            am.set(AlarmManager.RTC_WAKEUP, time, intent);
        } else {
            am.set(AlarmManager.RTC, time, intent);
        }
    }

    /**
     * A reminder is valid unless it is more than 15 seconds late
     */
    private boolean isReminderValid(Reminder reminderInfo) {
        Date now = new Date();
        // Compares whole seconds. An early alarm gives a negative diff and counts as valid; a
        // reminder for 10:00:00 firing at 10:00:20 gives 20 and is dropped.
        long diff = (now.getTime() / 1000) - (reminderInfo.getTime() / 1000);

        boolean expired = diff > 15;

        Logger.d("ReminderManager::isReminderValid() diff = " + diff + " , and valid = " + !expired);

        return !expired;
    }

    private void showReminder(Reminder reminder) {
        String timeSlot = findTimeSlot(reminder.getType(), reminder.getTime());
        // With no matching slot, hour and minute are -1.
        String[] hhmm = timeSlot.split(";");
        String hour = hhmm.length == 2 ? hhmm[0] : "-1";
        String minute = hhmm.length == 2 ? hhmm[1] : "-1";

        reminder.setHour(Integer.parseInt(hour));
        reminder.setMinute(Integer.parseInt(minute));

        // Acquire a wake lock
        acquireWakeLock();

        // Intent to be sent once the notification is clicked
        Intent mainIntent = new Intent(AbstractApplication.getApplication(),
                SplashActivity.class);
        // SplashActivity is started with extra_read_khatmah set to true. MAIN and LAUNCHER make
        // this look like a normal launch.
        mainIntent.putExtra("extra_read_khatmah", true);
        mainIntent.setAction("android.intent.action.MAIN");
        mainIntent.addCategory("android.intent.category.LAUNCHER");

        NotificationHelper notificationHelper = NotificationHelper.getInstance(AbstractApplication
                .getApplication());

        notificationHelper
                .showNotification(
                        R.id.notification_khatmah_reminder,
                        reminder.getTicker(),
                        reminder.getTitle(),
                        reminder.getMessage(),
                        mainIntent,
                        2,
                        true,
                        true,
                        true);
        notificationHelper.refresh(R.id.notification_khatmah_reminder);

        releaseWakeLock();
    }

    private void scheduleReminder(Reminder reminderInfo) {
        Bundle bundle = new Bundle();
        // onReminderAlarm and onNotificationClicked read the reminder back under this same key.
        bundle.putParcelable("extra_reminder_info", reminderInfo);

        // Schedule alarm
        PendingIntent intent = createPendingIntent(
                "com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER",
                bundle);

        // Replaces any pending khatmah alarm, because all khatmah reminder intents match (see
        // createPendingIntent).
        setAlarm(reminderInfo.getTime(), intent, true);

        AppSettings.getInstance().setNotificationsSilenced(false);
    }

    /**
     * Acquire or initialize and acquire a wake lock for disabling the phone
     * from sleeping and for the life of the notification
     */
    private void acquireWakeLock() {
        synchronized (lock) {
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) AbstractApplication
                        .getApplication()
                        .getSystemService(Context.POWER_SERVICE);

                // ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired. Not reference counted,
                // so the single release in releaseWakeLock always drops it.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                                | PowerManager.FULL_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE,
                        ReminderManager.class.getCanonicalName());
                wakeLock.setReferenceCounted(false);
            }

            // Finally, acquire lock
            wakeLock.acquire();
        }
    }

    /**
     * Clicks on a khatmah notification need no further handling
     */
    private void handleClick(Reminder reminderInfo) {
    }

    /**
     * Clears old reminder notification
     */
    private void clearOldNotifications() {
        Logger.d("Reminders: Clearing old reminder notifications");

        try {
            NotificationHelper.getInstance(AbstractApplication.getApplication())
                    .cancel(R.id.notification_khatmah_reminder);
        } catch (IllegalStateException ex) {
            Logger.d("Reminders: clearOldNotifications(): Failed to clear old reminder notifications");
        }
    }

    /**
     * Clears all current reminders
     */
    private void clearAll() {
        if (reminders != null) {
            reminders.clear();
        }

        // Cancelling by action alone also removes the alarm of the reminder just scheduled, since
        // extras do not affect matching.
        cancelReminders();
    }

    private int getBaseCount() {
        // A baseline of 0 means advanceCounter leaves the counter unchanged.
        return 0;
    }

    /**
     * Retrieves next scheduled reminder
     *
     * @return
     */
    private Reminder getNextReminder() {
        // Returns the earliest reminder strictly after now, skipping one due this very
        // millisecond. Returns null when the table is missing or all times have passed.
        List<Long> times = getSortedReminderTimes();
        if (times == null) {
            return null;
        }

        // Get current time
        long time = new Date().getTime();

        for (int i = 0; i < times.size(); i++) {
            if (time < times.get(i).longValue()) {
                return reminders.get(times.get(i));
            }
        }

        return null;
    }

    private List<Long> getSortedReminderTimes() {
        if (reminders == null) {
            return null;
        }

        // Sort by timestamp
        Set<Long> keys = reminders.keySet();
        // Copying the keys gives a sortable snapshot that later table changes do not affect.
        List<Long> times =
                Arrays.asList(keys.toArray(new Long[keys.size()]));
        Collections.sort(times);

        return times;
    }

    /**
     * Release a wake lock acquired earlier to keep the device awake
     */
    private void releaseWakeLock() {
        synchronized (lock) {
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }

    /**
     * Daily update to reload reminders, etc
     */
    private void scheduleDailyUpdate() {
        Calendar now = Calendar.getInstance();
        // Day + 1 rolls over through the lenient calendar, so Jan 31 becomes Feb 1 at 00:00:00
        // local time.
        Calendar nextCal = new GregorianCalendar(now.get(Calendar.YEAR),
                now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH) + 1, 0,
                0, 0);

        AlarmManager am = (AlarmManager) AbstractApplication.getApplication()
                .getSystemService(Context.ALARM_SERVICE);

        PendingIntent intent =
                createPendingIntent(
                        "com.talnerio.islamhouse.quran.action.KHATMAH_UPDATE_REMINDERS",
                        null);

        // Always RTC_WAKEUP, so the daily reload runs even while the device sleeps.
        am.set(AlarmManager.RTC_WAKEUP, nextCal.getTimeInMillis(), intent);
    }

    public int getReminderCount() {
        return reminders == null ? 0 : reminders.size();
    }

    /**
     * Parses a given time formatted in HH:mm to a millisecond value
     *
     * @param time
     * @return
     */
    protected long parseTimeToMillis(String time) {
        // Expects "HH:mm", and a value without ":" throws. "05:30" becomes today at 05:30:00.000,
        // even when that is already past; getNextReminder then skips it.
        String[] items = time.split(":");
        int hour = Integer.parseInt(items[0]);
        int minute = Integer.parseInt(items[1]);

        Calendar calendar = Calendar.getInstance();
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        return calendar.getTimeInMillis();
    }

    /**
     * Request a reminder update
     *
     * @param context
     */
    public void requestReminderUpdate(Context context) {
        // Request an update to reminder scheduling
        Intent intent = new Intent(context, ReminderService.class);
        intent.setAction("com.talnerio.islamhouse.quran.action.KHATMAH_UPDATE_REMINDERS");
        context.startService(intent);
    }

    /**
     * Handles a notification click
     *
     * @param intent
     */
    public void onNotificationClicked(Intent intent) {
        // Retrieve the reminder info object to fire up
        Reminder reminderInfo = (Reminder) intent.getExtras().getParcelable(
                "extra_reminder_info");
        String action = intent.getAction();

        Logger.d(reminderInfo != null ? ("NotificationClicked :: Action = "
                + reminderInfo.getAction()
                + ", reminder time = " + reminderInfo.getTime()) : "NotificationClicked :: No remider info sent");

        if (reminderInfo != null) {
            if ("com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER".equals(action)) {
                Logger.d("Reminders: Clicking khatmah notification");

                handleClick(reminderInfo);
            }
        }
    }

    /**
     * Adds a reminder unless one already exists for the same time
     *
     * @param reminderInfo A Reminder object to be added
     * @return true if no reminder existed for that time and it was added, otherwise
     * false
     * @see Reminder
     */
    public boolean addReminder(Reminder reminderInfo) {
        // Null reminders and reminders at an already used instant are rejected. The first reminder
        // for a time wins.
        if (reminderInfo == null) {
            return false;
        }

        Long time = reminderInfo.getTime();
        if (reminders == null) {
            reminders = new Hashtable<Long, Reminder>(5);
        } else {
            if (reminders.containsKey(time)) {
                return false;
            }
        }

        // Put in the hashtable
        reminders.put(time, reminderInfo);

        return true;
    }

    /**
     * Cancels the scheduled khatmah reminder alarm
     */
    public void cancelReminders() {
        AlarmManager am =
                (AlarmManager) AbstractApplication.getApplication()
                        .getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent =
                createPendingIntent(
                        "com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER",
                        null);

        // Creating the intent with FLAG_CANCEL_CURRENT already cancels the matching pending
        // intent. This call also removes its alarm.
        am.cancel(intent);
    }

    /**
     * Handles a reminder alert by checking its validity (whether the alarm is
     * expired) and also whether the originating action matches the expected
     * cause of the event
     *
     * @param intent The intent of the reminder alarm
     */
    public void onReminderAlarm(Intent intent) {
        // Increase the count unless it is locked
        AppSettings settings = AppSettings.getInstance();
        // Counted before the action and lateness checks, so late alarms also increase the counter
        // unless it is locked.
        if (!settings.isCounterLocked()) {
            int count = settings.getReminderCounter() + 1;
            settings.setReminderCounter(count);
        }

        // Retrieve the reminder info object to fire up
        Reminder reminderInfo = (Reminder) intent.getExtras().getParcelable(
                "extra_reminder_info");
        String action = intent.getAction();

        Logger.d(reminderInfo != null ? ("Action = "
                + action + ", reminder time = " + reminderInfo.getTime()) : ("Action = " + action));

        // Make sure that we have an action
        if (!"com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER".equals(action)) {
            Logger.w("Invalid action: " + action);
            // Throwing here also skips ReminderService's wake-lock release and onScheduleNext.
            throw new IllegalStateException("Invalid action: " + action);
        }

        // Late alarms post nothing but still return normally, so ReminderService goes on to
        // schedule the next reminder.
        if (!isReminderValid(reminderInfo)) {
            Logger.d("Invalid reminder, now " + new Date().getTime()
                    + ", reminder time = " + reminderInfo.getTime());
            return;
        }

        Logger.d("Kicking off (" + action
                + ") reminder for reminder time '" + reminderInfo.getTime() + "'");

        // The old notification shares this id and is cleared before the new one is posted.
        clearOldNotifications();
        showReminder(reminderInfo);
    }

    /**
     * Reads only the in-memory table. After the process restarts it is empty until
     * onUpdateReminders rebuilds it, and nothing is scheduled meanwhile.
     */
    public void onScheduleNext(Intent intent) {
        // Find next reminder and schedule it
        Reminder nextReminderInfo = getNextReminder();
        if (nextReminderInfo != null) {
            scheduleReminder(nextReminderInfo);
        }

        // Update count for next time
        advanceCounter();
    }

    protected void advanceCounter() {
        // Get base line
        int baseLine = getBaseCount();

        AppSettings settings = AppSettings.getInstance();
        settings.setReminderCounter(baseLine + settings.getReminderCounter());
    }

    public void onUpdateReminders(Intent intent) {
        if (!AppSettings.getInstance().isKhatmahStarted()) {
            // When khatmah is disabled, not even the midnight update is set, so the daily chain
            // stops until an update is requested again.
            return;
        }

        // Get the progress to be able to determine what is expected
        recalculateProgress();

        Calendar calendar = Calendar.getInstance();

        long timeMillis = calendar.getTimeInMillis();

        // Check if has to schedule today's alarms
        int today = calendar.get(Calendar.DAY_OF_WEEK);

        // On non-reminder days the old table and alarm stay, and only the next midnight update is
        // set.
        if (AppSettings.getInstance().isDayEnabled(today)) {
            clearAll();

            // Schedule reminders for today
            scheduleReminders(timeMillis);

            // Find next reminder and schedule it
            Reminder nextReminderInfo = getNextReminder();
            if (nextReminderInfo != null) {
                scheduleReminder(nextReminderInfo);
            }

            advanceCounter();
        }

        // Schedule daily alarms
        scheduleDailyUpdate();
    }

    protected void recalculateProgress() {
        AppSettings settings = AppSettings.getInstance();

        int day = settings.getCurrentDay();
        // Expected progress is the current day times the daily reminder count; day 3 with 5
        // reminders a day gives 15.
        settings.setKhatmahTotalReads(Math.round(day * settings.getPrayerCount()));
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
