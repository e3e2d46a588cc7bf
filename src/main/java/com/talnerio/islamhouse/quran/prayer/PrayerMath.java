package com.talnerio.islamhouse.quran.prayer;

/**
 * Degree-based trigonometry and the julian date that {@link PrayerTimesCalculator} and
 * {@link PrayerTime} work with.
 */
final class PrayerMath
{

    private PrayerMath()
    {
    }

    static double sinDeg(double degrees)
    {
        return Math.sin(Math.toRadians(degrees));
    }

    static double cosDeg(double degrees)
    {
        return Math.cos(Math.toRadians(degrees));
    }

    static double tanDeg(double degrees)
    {
        return Math.tan(Math.toRadians(degrees));
    }

    static double arcsinDeg(double x)
    {
        return Math.toDegrees(Math.asin(x));
    }

    static double arccosDeg(double x)
    {
        return Math.toDegrees(Math.acos(x));
    }

    static double arctan2Deg(double y, double x)
    {
        return Math.toDegrees(Math.atan2(y, x));
    }

    static double arccotDeg(double x)
    {
        return Math.toDegrees(Math.atan(1D / x));
    }

    /**
     * Wraps an angle into [0, 360).
     */
    static double fixAngle(double angle)
    {
        return wrap(angle, 360D);
    }

    /**
     * Wraps a time in hours into [0, 24).
     */
    static double fixHour(double hour)
    {
        return wrap(hour, 24D);
    }

    private static double wrap(double value, double range)
    {
        return value - range * Math.floor(value / range);
    }

    /**
     * Hours from t1 forward to t2, wrapped into one day.
     */
    static double timeDiff(double t1, double t2)
    {
        return fixHour(t2 - t1);
    }

    /**
     * Julian date at midnight UTC of a Gregorian date; the month is 1-based.
     */
    static double julianDate(int year, int month, int day)
    {
        if (month <= 2)
        {
            year -= 1;
            month += 12;
        }
        double a = Math.floor(year / 100D);
        double b = 2 - a + Math.floor(a / 4D);
        return Math.floor(365.25D * (year + 4716)) + Math.floor(30.6001D * (month + 1)) + day + b - 1524.5D;
    }
}
