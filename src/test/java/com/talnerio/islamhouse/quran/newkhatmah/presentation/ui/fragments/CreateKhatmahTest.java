/*
 * Robolectric tests for creating a reading plan through the new-plan form, driven by KhatmahSteps.
 * One test covers a fixed-time plan split into page ranges with one RTC_WAKEUP alarm each. Another
 * covers the form's validation toasts and page clamping, and a third a dhuhr-linked plan whose
 * reminder times are recomputed with PrayerTimesCalculator. Expected reminders are built by
 * walking calendar days from now and keeping only times still ahead, so their count depends on
 * when the test runs. The default time zone is saved per instance and restored after each test
 * because one test switches it.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.alarm.AlarmReciever;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.KhatmahAdapter;
import com.talnerio.islamhouse.quran.prayer.PrayerSettings;
import com.talnerio.islamhouse.quran.prayer.PrayerTimesCalculator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CreateKhatmahTest {
    /**
     * Captured when JUnit creates the instance for each test, before any test changes the default
     * zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * A 14-day plan over pages 10..50, every day but Friday at 21:30: one reminder per such day
     * still ahead, the pages split into as many contiguous wirds (the remainder on the last ones),
     * one alarm armed per reminder; the plan then shows in the home list under its slot's name.
     */
    @Test
    public void planIsSplitIntoWirdsAndArmsOneAlarmPerReminder() throws Exception {
        HomeActivity home = KhatmahSteps.launch();
        View form = KhatmahSteps.openNewForm(home);
        // A fresh form hides the name field; the saved plan is later titled automatically as
        // Khatmah 1.
        assertEquals(View.GONE, form.findViewById(R.id.khatmah_name_et).getVisibility());
        // Asks for 14 days, pages 10 to 50 and a reminder at 21:30. Weekdays start checked, as the
        // form test shows, so tapping Friday unchecks it.
        KhatmahSteps.fill(form, 14, 10, 50, 21, 30);
        AppDriver.tap(form.findViewById(R.id.friday_checktextview));
        Khatamh saved = KhatmahSteps.save(home, form);

        List<Long> expected = new ArrayList<>();
        // Rebuilds the expected reminders from today at 21:30, one per day for 14 days, skipping
        // Fridays and any time not after now. Seconds are not cleared here, so all comparisons are
        // made in whole minutes.
        Calendar day = Calendar.getInstance();
        long now = day.getTimeInMillis();
        day.set(Calendar.HOUR_OF_DAY, 21);
        day.set(Calendar.MINUTE, 30);
        for (int i = 0; i < 14; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            if (day.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY && day.getTimeInMillis() > now) {
                expected.add(day.getTimeInMillis() / 60000);
            }
        }
        ShadowAlarmManager alarms = KhatmahSteps.alarms();
        int n = expected.size();
        assertEquals(n, saved.getTimes().length);
        assertEquals(n, saved.getWirds().size());
        // One alarm is armed per reminder, and the loop below checks they are in the same order as
        // the stored times.
        assertEquals(n, alarms.getScheduledAlarms().size());
        int first = 10;
        for (int i = 0; i < n; i++) {
            assertEquals((long) expected.get(i), saved.getTimes()[i].getTimeMillis() / 60000);
            assertEquals((long) expected.get(i), alarms.getScheduledAlarms().get(i).getTriggerAtMs() / 60000);
            assertEquals(AlarmManager.RTC_WAKEUP, alarms.getScheduledAlarms().get(i).getType());
            Wird w = saved.getWirds().get(i);
            // Wird indexes are the string "3000" followed by the position, so the third wird (i =
            // 2) has 30002.
            assertEquals(Integer.parseInt("3000" + i), w.getIndex());
            assertEquals(first, w.getFirstPage());
            // The 41 pages (10..50) are split into n ranges: each gets 41 / n, and the last 41 % n
            // get one more. With n = 12 that is seven ranges of 3 pages and five of 4, 21 + 20 =
            // 41.
            assertEquals(41 / n + (i >= n - 41 % n ? 1 : 0), w.getLastPage() - w.getFirstPage() + 1);
            first = w.getLastPage() + 1;
        }
        // The ranges are contiguous and end at page 50, so the next first page is 51.
        assertEquals(51, first);
        assertEquals(10, saved.getCurrentWird().getFirstPage());
        assertEquals("Khatmah 1", saved.getTitle());
        // The first alarm's PendingIntent must target AlarmReciever.
        assertEquals(AlarmReciever.class.getName(), shadowOf(alarms.getScheduledAlarms().get(0).operation)
                .getSavedIntent().getComponent().getClassName());

        // saved: the (still empty) list of wirds read so far, then back home the plan is active
        assertEquals(home.getString(R.string.noPrewirds), ((TextView)
                KhatmahSteps.await(home, WirdsFragment.class).getView().findViewById(R.id.noWirdsTV)).getText());
        // Goes back home from the read-wirds screen. The list's adapter is set later, so the test
        // waits for it before tapping slot 1.
        home.onBackPressed();
        KhatmahSteps.await(home, HomeFragment.class);
        AppDriver.idleUntil(() -> ((RecyclerView) home.findViewById(R.id.qraasListItems)).getAdapter() != null);
        KhatmahSteps.tapSlot(home, 1);
        RecyclerView list = home.findViewById(R.id.qraasListItems);
        KhatmahAdapter adapter = (KhatmahAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemViewType(2));
        assertTrue(AppDriver.texts(list).contains("Khatmah 1"));
    }

    /**
     * The form's checks: no time, no weekday, more reminders than pages each show their message
     * and save nothing; pages typed out of 1..604 (or left empty) are kept within the book. On a
     * dense screen the time dialog's numbers have the app's body text size.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void formMistakesAreReportedOrClamped() throws Exception {
        HomeActivity home = KhatmahSteps.launch();
        View form = KhatmahSteps.openNewForm(home);
        // Saving with no time chosen must show the time-or-prayer toast.
        assertToast(home, form, R.string.chooseAtleastOnTimeOrPrayerDay);

        AppDriver.tap(form.findViewById(R.id.other_time_btn));
        // The hour column of the platform time picker is found by its system id. Its first
        // number's text size is compared with textbody under xhdpi, within half a pixel.
        ViewGroup hour = AppDriver.dialog(R.id.time).findViewById(Resources.getSystem().getIdentifier("hour", "id", "android"));
        assertEquals(home.getResources().getDimensionPixelSize(R.dimen.textbody), ((TextView) hour.getChildAt(0)).getTextSize(), 0.5f);
        KhatmahSteps.setTime(23, 59);
        int[] days = {R.id.satarday_checktextview, R.id.sunday_checktextview, R.id.monday_checktextview,
                R.id.tuesday_checktextview, R.id.wednsday_checktextview, R.id.thursday_checktextview,
                R.id.friday_checktextview};
        // Weekdays start checked, so one tap each unchecks all seven and leaves no day to remind
        // on.
        for (int id : days) {
            AppDriver.tap(form.findViewById(id));
            assertFalse(((CheckedTextView) form.findViewById(id)).isChecked());
        }
        assertToast(home, form, R.string.chooseAtleastOnweekDay);

        // Rechecks every day; then 20 days over pages 10..12, only 3 pages, trips the
        // more-reminders-than-pages check.
        for (int id : days) AppDriver.tap(form.findViewById(id));
        KhatmahSteps.type(form, R.id.daysNumberbtn, "20");
        KhatmahSteps.type(form, R.id.from_page_btn, "10");
        KhatmahSteps.type(form, R.id.to_page_btn, "12");
        assertToast(home, form, R.string.chooseDaysMoreThanWirdsDays);
        // Slot 3's pace is still 4 and no alarm is armed, so the rejected form saved nothing.
        assertEquals(4, KhatmahSteps.slot(3).getPace());
        assertTrue(KhatmahSteps.alarms().getScheduledAlarms().isEmpty());

        KhatmahSteps.type(form, R.id.daysNumberbtn, "3");
        // An empty first page becomes page 1 and 700 is clamped to 604, as the first and last
        // wirds show.
        KhatmahSteps.type(form, R.id.from_page_btn, "");
        KhatmahSteps.type(form, R.id.to_page_btn, "700");
        Khatamh saved = KhatmahSteps.save(home, form);
        assertEquals(1, saved.getWirds().get(0).getFirstPage());
        assertEquals(604, saved.getWirds().get(saved.getWirds().size() - 1).getLastPage());
    }

    private static void assertToast(HomeActivity home, View form, int message) throws Exception {
        // Resets the shadow toast so the wait below sees only the toast raised by this tap, not
        // one from an earlier check.
        ShadowToast.reset();
        AppDriver.tap(form.findViewById(R.id.start_khatmah_btn));
        AppDriver.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Dhuhr chosen: each remaining day's reminder is 30 minutes after dhuhr as the calculator
     * works it out for the stored location (Makkah: about 12:05..12:45 local time).
     */
    @Test
    public void prayerRemindersFollowTheStoredLocation() throws Exception {
        // Sets the Makkah zone so the local-hour window below holds; restoreZone puts the old zone
        // back.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
        HomeActivity home = KhatmahSteps.launch();
        // The plan's location is stored before the form opens; prayerPlan then checks that the
        // prayer settings carry a latitude above -90.
        AppSettings.getInstance().setKhatmahLat(21.4225f);
        AppSettings.getInstance().setKhatmahLong(39.8262f);
        Khatamh k = prayerPlan(home);
        for (int i = 0; i < k.getTimes().length; i++) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(k.getTimes()[i].getTimeMillis());
            int minutes = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
            // Dhuhr at Makkah falls at about 12:05..12:45, so reminders 30 minutes later lie in
            // 12:35..13:15, that is 755..795 minutes into the day.
            assertTrue("at " + at.getTime(), minutes >= 12 * 60 + 35 && minutes <= 13 * 60 + 15);
        }
    }

    private static Khatamh prayerPlan(HomeActivity home) throws Exception {
        View form = KhatmahSteps.openNewForm(home);
        KhatmahSteps.type(form, R.id.daysNumberbtn, "4");
        AppDriver.tap(form.findViewById(R.id.dhuhr_radiobutton));
        AppDriver.tap(form.findViewById(R.id.start_khatmah_btn));
        // The wait ends once slot 3's pace reads 2, the sign used here that the plan was stored.
        AppDriver.idleUntil(() -> KhatmahSteps.slot(3).getPace() == 2);
        Khatamh k = KhatmahSteps.slot(3);

        PrayerSettings settings = AppSettings.getInstance().getPrayerSettings();
        assertTrue(settings.getLatitude() > -90);
        List<Long> expected = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        // Index 2 of the calculator's result is the dhuhr time the plan follows, matching prayer
        // index 2. Days whose dhuhr has passed get no reminder, so a run after dhuhr expects three
        // times, not four.
        for (int i = 0; i < 4; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            long dhuhr = PrayerTimesCalculator.calculateForTime(day.getTimeInMillis(), settings.getLatitude(),
                    settings.getLongitude(), settings.getTimeZoneOffset(), settings)[2].getTime();
            if (dhuhr > System.currentTimeMillis()) expected.add(dhuhr + 30 * 60000);
        }
        assertEquals(expected.size(), k.getTimes().length);
        for (int i = 0; i < expected.size(); i++) {
            assertEquals((long) expected.get(i), k.getTimes()[i].getTimeMillis());
        }
        assertEquals(2, k.getPrayerIndex());
        return k;
    }
}
