package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.database.DatabaseNames;
import com.talnerio.islamhouse.quran.newkhatmah.alarm.AlarmReciever;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.ContentNavigator;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.SplashActivity;
import com.talnerio.islamhouse.quran.util.LocalizedText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CreateKhatmahTest {
    private HomeActivity home;

    /** Runs the main looper until the condition holds (the presenters work on pool threads). */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", done.call());
    }

    private Khatamh slot(int id) {
        for (Khatamh k : new DatabaseNames(home).loadKhatmahs()) {
            if (k.getKhatmahId() == id) return k;
        }
        return null;
    }

    private void tapSlot(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.add_khatmah_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A 14-day plan over pages 10..50, every day but Friday at 21:30: one reminder per such day
     * still ahead, the pages split into as many contiguous wirds (the remainder on the last ones),
     * one alarm armed per reminder; the first alarm posts the wird notification, deleting the
     * plan cancels the alarms.
     */
    @Test
    public void planIsSplitIntoWirdsAndArmsOneAlarmPerReminder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idleUntil(() -> splash.isFinishing());
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        final RecyclerView list = home.findViewById(R.id.qraasListItems);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        tapSlot(list, 1); // "add": shows the free slots
        tapSlot(list, 2); // the first free slot, id 3
        idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof CreateKhatmah);

        View form = home.getSupportFragmentManager().findFragmentById(R.id.content_fragment).getView();
        ((EditText) form.findViewById(R.id.daysNumberbtn)).setText("14");
        ((EditText) form.findViewById(R.id.from_page_btn)).setText("10");
        ((EditText) form.findViewById(R.id.to_page_btn)).setText("50");
        form.findViewById(R.id.friday_checktextview).performClick();
        form.findViewById(R.id.other_time_btn).performClick();
        TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.time);
        picker.setHour(21);
        picker.setMinute(30);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        form.findViewById(R.id.start_khatmah_btn).performClick();

        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        idleUntil(() -> slot(3).getPace() == 2
                && alarms.getScheduledAlarms().size() == slot(3).getTimes().length);

        List<Long> expected = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        long now = day.getTimeInMillis();
        day.set(Calendar.HOUR_OF_DAY, 21);
        day.set(Calendar.MINUTE, 30);
        for (int i = 0; i < 14; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            if (day.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY && day.getTimeInMillis() > now) {
                expected.add(day.getTimeInMillis() / 60000);
            }
        }
        Khatamh saved = slot(3);
        int n = expected.size();
        assertEquals(n, saved.getTimes().length);
        assertEquals(n, saved.getWirds().size());
        assertEquals(n, alarms.getScheduledAlarms().size());
        int first = 10;
        for (int i = 0; i < n; i++) {
            assertEquals((long) expected.get(i), saved.getTimes()[i].getTimeMillis() / 60000);
            assertEquals((long) expected.get(i), alarms.getScheduledAlarms().get(i).getTriggerAtMs() / 60000);
            assertEquals(AlarmManager.RTC_WAKEUP, alarms.getScheduledAlarms().get(i).getType());
            Wird w = saved.getWirds().get(i);
            assertEquals(Integer.parseInt("3000" + i), w.getIndex());
            assertEquals(first, w.getFirstPage());
            assertEquals(41 / n + (i >= n - 41 % n ? 1 : 0), w.getLastPage() - w.getFirstPage() + 1);
            first = w.getLastPage() + 1;
        }
        assertEquals(51, first);
        assertEquals(10, saved.getCurrentWird().getFirstPage());

        // the first reminder: the next wird is due, its notification shows the current one
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(nm).getNotification(3) != null);
        assertEquals(saved.getWirds().get(1).getIndex(), slot(3).getLastWirdId());
        assertTrue(shadowOf(shadowOf(nm).getNotification(3)).getContentText().toString()
                .endsWith(LocalizedText.formatNumber(app, saved.getWirds().get(0).getLastPage())));
        assertEquals(AlarmReciever.class.getName(), shadowOf(alarms.getScheduledAlarms().get(0).operation)
                .getSavedIntent().getComponent().getClassName());

        ContentNavigator.createFor(home).completeKhatmah(slot(3), home);
        idleUntil(() -> slot(3).getPace() == 4 && alarms.getScheduledAlarms().isEmpty());
    }
}
