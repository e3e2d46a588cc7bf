package com.talnerio.islamhouse.quran.prayer;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class PrayerTimesCalculatorTest {
    private TimeZone saved;

    @Before
    public void riyadhTime() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Riyadh"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    /** Settings as AppSettings.getPrayerSettings builds them, for a zone without daylight saving. */
    private static PrayerSettings settings(int method) {
        PrayerSettings settings = new PrayerSettings();
        settings.setCalculationMethod(method);
        settings.setAsrMethod(1);
        settings.setHighLatitudeMethod(3);
        settings.setAdjustment(0);
        settings.setOffsets(new int[7]);
        settings.setDhuhrOffset(0);
        settings.setTimeFormat(50);
        return settings;
    }

    /**
     * Makkah, 15 January 2024, Umm al-Qura (method 0): fajr 05:41, sunrise 07:01, dhuhr 12:30,
     * asr 15:38, maghrib 17:59, isha 19:29 (the times of the Umm al-Qura method as the adhan
     * library gives them), each within two minutes.
     */
    @Test
    public void makkahUmmAlQura() {
        PrayerTime[] times = PrayerTimesCalculator.calculate(2024, 1, 15, 21.4225, 39.8262,
                3 * 3600000, settings(0));
        int[][] expected = {{5, 41}, {7, 1}, {12, 30}, {15, 38}, {17, 59}, {17, 59}, {19, 29}};
        assertEquals(7, times.length);
        for (int i = 0; i < expected.length; i++) {
            if (i == 4) {
                continue; // sunset: not a prayer, maghrib stands in slot 5
            }
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(times[i].getTime());
            assertEquals("day of slot " + i, 15, at.get(Calendar.DAY_OF_MONTH));
            int minutes = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
            int want = expected[i][0] * 60 + expected[i][1];
            assertEquals("slot " + i + " at " + times[i].format(48), want, minutes, 2);
        }
        // a Dhuhr adjustment of 30 minutes moves Dhuhr by 30 minutes
        PrayerSettings later = settings(0);
        later.setDhuhrOffset(30);
        assertEquals(30 * 60000L, PrayerTimesCalculator.calculate(2024, 1, 15, 21.4225, 39.8262,
                3 * 3600000, later)[2].getTime() - times[2].getTime());
    }
}
