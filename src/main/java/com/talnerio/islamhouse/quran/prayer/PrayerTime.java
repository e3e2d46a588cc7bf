/*
 * Turns one calculated prayer time, given as fractional hours since midnight, into epoch
 * milliseconds on a given day and into display strings. The constructor stores the inputs, marks
 * NaN hours with status 2, computes the timestamp, then calls format(49) so a 12-hour string is
 * cached at once. The cache keeps its format code as a two-character prefix, which format and
 * toString strip before returning, and a request with another code rebuilds the string and
 * replaces the cache.
 */
package com.talnerio.islamhouse.quran.prayer;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PrayerTime {

    /**
     * Epoch millis of the prayer: the calendar day of timeMillis with the hour and minute that
     * computeTime derives from angle.
     */
    private long time;

    private long timeMillis;

    /**
     * Read by computeTime as hours since midnight; NaN marks a time the calculation could not
     * produce.
     */
    private double angle;

    private int method;

    private int status;

    /**
     * Cached display string prefixed with the code it was built for; stays null when the time is
     * NaN.
     */
    private String formatted;


    public PrayerTime(long timeMillis, double angle, int method, boolean forView) {
        this.timeMillis = timeMillis;
        this.angle = angle;
        this.method = method;

        // 2 marks a time that could not be calculated
        this.status = Double.isNaN(angle) ? 2 : 0;
        this.time = computeTime();
        this.format(49);

    }

    private long computeTime() {
        // Adds half a minute (1/120 h) before flooring so the minute rounds to the nearest: 5.995
        // h becomes 6.0033 h, giving 06:00 instead of 05:59.
        double hoursFromMidnight = PrayerMath.fixHour(angle + 1D / 120D);
        int hours = (int) Math.floor(hoursFromMidnight);
        int minutes = (int) Math.round(Math.floor((hoursFromMidnight - hours) * 60D));
        Calendar timer = Calendar.getInstance();
        timer.setTimeInMillis(timeMillis);
        // Forces the calendar to compute its fields from the millis before some of them are
        // cleared.
        timer.getTimeInMillis();
        timer.clear(Calendar.HOUR);
        timer.clear(Calendar.MINUTE);
        timer.clear(Calendar.SECOND);
        timer.clear(Calendar.MILLISECOND);
        timer.clear(Calendar.AM_PM);
        // Setting HOUR_OF_DAY last makes the calendar resolve the hour from it rather than from
        // HOUR and AM_PM.
        timer.set(Calendar.HOUR_OF_DAY, hours);
        timer.set(Calendar.MINUTE, minutes);
        return timer.getTimeInMillis();
    }

    public int getMethod() {
        return method;
    }

    /**
     * Formatting for the suitable user view
     *
     * @param format how the time will be formatted
     * @return a string of the prayer time
     */
    public String format(int format) {

        String formatted = "";
        // Reuses the cache only when its prefix matches the requested code, so a cached "4905:12
        // AM" serves format(49) but not format(48).
        if (!TextUtils.isEmpty(this.formatted) && this.formatted.substring(0, 2).equals(String.valueOf(format))) {
            formatted = this.formatted;
        } else {
            // check Nan commonly happen at Makkah
            if (Double.isNaN(angle) || status == 2) return "-----";
            // The code goes first so the cache records which format it holds; the final
            // substring(2) removes exactly two characters, which matches two-digit codes such as
            // 48 to 50.
            formatted = String.valueOf(format);
            switch (format) {
                case 48:
                case 49:
                case 50:
                    formatted += formatTime(time, format);
                    break;
                default:
                    // Any other code shows the raw hour value, so 5.2 hours displays as "5.2".
                    formatted += angle;
                    break;
            }
            if (status == 1) {
                formatted += "*";
            } else {
                this.formatted = formatted;
            }
        }

        return formatted.substring(2);
    }

    /**
     * Formating the calculated time
     *
     * @param timeMilis       calculated time
     * @param outputFormatter how to format the daily prayer time
     * @return formatted time string
     */
    public static String formatTime(long timeMilis, int outputFormatter) {
        String formatter = null;

        switch (outputFormatter) {
            // 12-hour with AM/PM
            case 49:
                formatter = "hh:mm a";
                break;
            // 12-hour without AM/PM
            case 50:
                formatter = "hh:mm";
                break;
            // 24-hour
            case 48:
                formatter = "HH:mm";
                break;
        }

        // Codes other than 48, 49 and 50 leave formatter null and yield an empty string.
        String formatted = "";
        if (!TextUtils.isEmpty(formatter)) {
            Date timeDate = new Date(timeMilis);
            // Uses the default locale and default time zone.
            formatted = new SimpleDateFormat(formatter).format(timeDate);
        }
        return formatted;
    }

    public long getTime() {
        return time;
    }


    @Override
    public String toString() {
        // Normally returns the string the constructor cached in the 49 form; only an empty cache,
        // as for a NaN time, falls back to format(50), which then gives "-----".
        return TextUtils.isEmpty(formatted) ? format(50) : formatted.substring(2);
    }
}
