/*
 * Checks that a time-zone change and a clock change make the app re-arm a stored khatmah plan's
 * reminder alarms. The test creates a plan, moves its first reminder into the past in the database
 * and cancels every alarm. It then sends ACTION_TIMEZONE_CHANGED, and later ACTION_TIME_CHANGED,
 * and waits each time for one alarm per reminder still ahead. The default zone is restored after
 * the test.
 */
package com.talnerio.islamhouse.quran.newkhatmah.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.database.DatabaseNames;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahTime;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahSteps;
import com.talnerio.islamhouse.quran.util.ParcelableUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeChangeRecieverTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * A plan whose alarms the system no longer holds, one of its reminders meanwhile past: a change
     * of time zone (and a clock set) arms again every reminder still ahead, carrying the plan.
     */
    @Test
    public void timeChangeArmsTheStoredRemindersStillAhead() throws Exception {
        HomeActivity home = KhatmahSteps.launch();
        Khatamh k = KhatmahSteps.createPlan(home);
        KhatmahTime[] times = k.getTimes();
        // One minute in the past. The plan is saved again so that the change is in the database
        // when the broadcast arrives.
        times[0].setTimeMillis(System.currentTimeMillis() - 60000);
        new DatabaseNames(home).saveKhatmah(k);
        ShadowAlarmManager alarms = KhatmahSteps.alarms();
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Cancelling every operation empties the shadow's list, leaving no alarm for the receiver
        // to build on.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) manager.cancel(a.operation);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        home.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // Expects one alarm fewer than there are times, since the past reminder is skipped: with n
        // times, n - 1 alarms.
        AppDriver.idleUntil(() -> alarms.getScheduledAlarms().size() == times.length - 1);
        // Alarm i - 1 must trigger at the stored time of reminder i, so the order follows the
        // times.
        for (int i = 1; i < times.length; i++) {
            assertEquals(times[i].getTimeMillis(), alarms.getScheduledAlarms().get(i - 1).getTriggerAtMs());
        }
        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        // The alarm intent carries the plan marshalled to bytes under KHATMAH_EXTRA. Unmarshalling
        // it with Khatamh.CREATOR must give back khatmah 3.
        Khatamh carried = ParcelableUtil.unmarshall(fired.getByteArrayExtra("KHATMAH_EXTRA"), Khatamh.CREATOR);
        assertEquals(3, carried.getKhatmahId());

        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) manager.cancel(a.operation);
        // With every alarm cancelled again, a clock set alone must re-arm the same reminders.
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        AppDriver.idleUntil(() -> alarms.getScheduledAlarms().size() == times.length - 1);
    }
}
