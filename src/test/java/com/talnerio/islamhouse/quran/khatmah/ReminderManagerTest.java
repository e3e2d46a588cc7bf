/*
 * Drives the settings-based khatmah reminders end to end. Settings taps and clock broadcasts make
 * the app request ReminderService, the test delivers that start by hand, and the service arms
 * alarms aimed at ReminderReceiver. Those alarms are then fired through the shadow alarm manager,
 * the notification they post is checked, and its tap is followed into the reader. The default time
 * zone is shifted so local time sits near noon, keeping reading times of 14:00 and 15:00 ahead
 * today; it is restored after the test.
 */
package com.talnerio.islamhouse.quran.khatmah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.SplashActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.AppSettingsFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahSteps;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.PagerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ReminderManagerTest {
    /**
     * Captured when the test instance is built, before the test moves the default zone, so
     * restore() can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    /** Delivers the service start that the app last asked for, as the system does. */
    private void runStartedService() {
        // Pending work runs first so the requested start is queued. getNextStartedService removes
        // the oldest queued start, so each call handles one request.
        AppDriver.idle();
        Intent start = shadowOf(app).getNextStartedService();
        // Fails if the oldest queued start is anything other than ReminderService.
        assertEquals(ReminderService.class.getName(), start.getComponent().getClassName());
        // The service is built with the same intent, and onHandleIntent is called directly on the
        // test thread, so its work is done when this returns.
        Robolectric.buildService(ReminderService.class, start).create().get().onHandleIntent(start);
    }

    /**
     * Returns the scheduled alarm whose saved intent targets ReminderReceiver with the given
     * action, or null when none matches; the test uses null to assert that nothing is armed.
     */
    private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : KhatmahSteps.alarms().getScheduledAlarms()) {
            Intent sent = shadowOf(a.operation).getSavedIntent();
            if (action.equals(sent.getAction())
                    && ReminderReceiver.class.getName().equals(sent.getComponent().getClassName())) return a;
        }
        return null;
    }

    /**
     * A clock change asks for the settings-based reminders: with them off nothing is armed. In the
     * settings (the local time about noon) reminders on with reading times 15:00 and 14:00 arm
     * nothing while no weekday is ticked; today ticked, each change re-arms at once: the next
     * reminder and the midnight update. The reminder alarm posts the reading notification and arms
     * the next one; the midnight update arms them afresh; a tap on the notification opens the
     * reader of that khatmah.
     */
    @Test
    public void remindersFireAndRescheduleAsTheSettingsSay() throws Exception {
        // The zone offset is 12 minus the current UTC hour, which puts local time near noon. At
        // 09:xx UTC the zone becomes GMT+03:00 and local time is 12:xx; at 17:xx UTC, %+03d gives
        // GMT-05:00. The offsets run from +12 down to -11.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
        KhatmahSteps.freshProcess();
        // Launching queues service starts. The empty loop below discards them, so that
        // runStartedService later sees only the starts caused by the steps that follow.
        HomeActivity home = AppDriver.launch();
        while (shadowOf(app).getNextStartedService() != null) ;

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        AppDriver.idle();
        runStartedService();
        // With reminders off, the service run after the clock change arms no midnight update.
        assertNull(alarm("com.talnerio.islamhouse.quran.action.KHATMAH_UPDATE_REMINDERS"));

        AppDriver.drawer(home, MainMenu.SETTINGS_INDEX, AppSettingsFragment.class);
        View settings = KhatmahSteps.await(home, AppSettingsFragment.class).getView();
        AppDriver.touch(AppDriver.settingsRow(settings, home.getString(R.string.setting_khatmah_reminders)));
        assertTrue(AppSettings.getInstance().isKhatmahStarted());
        // Turning reminders on queues a service start, which is delivered before any reading time
        // is set.
        runStartedService();
        // Each pass opens the times picker, sets the hour and delivers the resulting start. Adding
        // 15:00 then 14:00 still lists them in order, 14:00 then 15:00.
        for (int hour : new int[]{15, 14}) {
            AppDriver.touch(AppDriver.settingsRow(settings, home.getString(R.string.setting_khatmah_times)));
            KhatmahSteps.setTime(hour, 0);
            runStartedService();
        }
        assertTrue(AppDriver.settingsRow(settings, home.getString(R.string.setting_khatmah_times)).getText().toString().endsWith(": 14:00, 15:00"));
        // No weekday is ticked yet, so two reading times still arm no reminder.
        assertNull(alarm("com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER"));
        int[] days = {R.string.khatmah_sunday, R.string.khatmah_monday, R.string.khatmah_tuesday, R.string.khatmah_wednesday,
                R.string.khatmah_thursday, R.string.khatmah_friday, R.string.khatmah_saturday};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 indexes days, which
        // lists Sunday first, so this ticks today's row.
        AppDriver.touch(AppDriver.settingsRow(settings, home.getString(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1])));
        runStartedService();
        // Local time is about noon, so the next reminder expected is 14:00 today, the earlier of
        // the two times.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 14);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager.ScheduledAlarm next = alarm("com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER");
        assertEquals(at.getTimeInMillis(), next.getTriggerAtMs());
        // The reminder must wake the device at a wall-clock time.
        assertEquals(AlarmManager.RTC_WAKEUP, next.getType());
        // Advancing one day and zeroing the hour gives 00:00 tomorrow, because minutes and smaller
        // fields were already zeroed above.
        at.add(Calendar.DAY_OF_YEAR, 1);
        at.set(Calendar.HOUR_OF_DAY, 0);
        ShadowAlarmManager.ScheduledAlarm update = alarm("com.talnerio.islamhouse.quran.action.KHATMAH_UPDATE_REMINDERS");
        assertEquals(at.getTimeInMillis(), update.getTriggerAtMs());

        // Firing the alarm sends its broadcast to the receiver. runStartedService then asserts
        // that the resulting start is ReminderService and runs it.
        KhatmahSteps.alarms().fireAlarm(next);
        runStartedService();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(R.id.notification_khatmah_reminder);
        assertEquals(home.getString(R.string.title_khatmah_notification), shadowOf(shown).getContentTitle().toString());
        assertEquals(home.getString(R.string.msg_khatmah_notification), shadowOf(shown).getContentText().toString());
        // After the reminder fires, the reminder alarm now found lies in the future, so the next
        // one has been armed.
        assertTrue(alarm("com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER").getTriggerAtMs() > System.currentTimeMillis());

        KhatmahSteps.alarms().fireAlarm(update);
        runStartedService();
        // The midnight update re-arms both alarms at the same trigger times as the first arming.
        assertEquals(next.getTriggerAtMs(), alarm("com.talnerio.islamhouse.quran.action.KHATMAH_REMINDER").getTriggerAtMs());
        assertEquals(update.getTriggerAtMs(), alarm("com.talnerio.islamhouse.quran.action.KHATMAH_UPDATE_REMINDERS").getTriggerAtMs());

        // The notification's PendingIntent starts SplashActivity. Once the splash finishes, the
        // HomeActivity it starts must reach the reader fragment.
        shown.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        AppDriver.idleUntil(splash::isFinishing);
        HomeActivity reading = AppDriver.startNext(splash, HomeActivity.class);
        KhatmahSteps.await(reading, PagerFragment.class);
    }
}
