package com.talnerio.islamhouse.quran.newkhatmah.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.DataProvider;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.database.DatabaseNames;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahTime;
import com.talnerio.islamhouse.quran.util.ParcelableUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimeChangeRecieverTest {

    private static KhatmahTime time(long at, int requestCode) {
        KhatmahTime t = new KhatmahTime();
        t.setTimeMillis(at);
        t.setRequestCode(requestCode);
        return t;
    }

    /** A stored plan whose alarms are not armed gets its reminders still ahead armed on TIME_SET. */
    @Test
    public void timeChangeArmsTheStoredRemindersStillAhead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().putString(R.string.pref_app_location, app.getFilesDir().getPath());
        assertTrue(DataProvider.getInstance().prepareDatabase(app, DatabaseNames.DEFAULT_DB_NAME));
        Khatamh k = new DatabaseNames(app).loadKhatmahs().get(2);
        long now = System.currentTimeMillis();
        k.setPace(2);
        k.setTimes(new KhatmahTime[]{time(now - 3600000, 30000), time(now + 3600000, 30001),
                time(now + 2 * 86400000, 30002)});
        new DatabaseNames(app).loadKhatmah(k);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        for (int i = 0; i < 500 && alarms.getScheduledAlarms().size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(now + 3600000, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(now + 2 * 86400000, alarms.getScheduledAlarms().get(1).getTriggerAtMs());
        Intent fired = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        Khatamh carried = ParcelableUtil.unmarshall(fired.getByteArrayExtra("KHATMAH_EXTRA"), Khatamh.CREATOR);
        assertEquals(k.getKhatmahId(), carried.getKhatmahId());
    }
}
