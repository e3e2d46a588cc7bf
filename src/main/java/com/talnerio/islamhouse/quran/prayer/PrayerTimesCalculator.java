package com.talnerio.islamhouse.quran.prayer;

import java.util.Calendar;

/**
 * This is the class responsible making all the calculation needed to get the suitable daily prayer times
 */
public class PrayerTimesCalculator
{

    /**
     * Return calculated dialy prayer times for a given date, location and calculation method
     * 
     * @param year the target year of calculation
     * @param month the target month of calculation
     * @param date the day of calculation
     * @param latitude of user location
     * @param longitude of user location
     * @param zoneOffset offset from UTC in milliseconds
     * @param method calculation method as per {@link PrayerSettings}
     * @return collection of calculated prayer times
     */
    public static PrayerTime[] calculate(int year, int month, int date, double latitude, double longitude, int zoneOffset, PrayerSettings method)
    {
        TimesSolver timesSolver = new TimesSolver(year, month, date, latitude, longitude, zoneOffset, method);
        return timesSolver.calculateTimes();
    }

    /**
     * Return calculated dialy prayer times for a given date, location and calculation method
     * 
     * @param timeInMillis calculation date in milliseconds
     * @param latitude of user location
     * @param longitude of user location
     * @param zoneOffset offset from UTC in milliseconds
     * @param method calculation method as per {@link PrayerSettings}
     * @return collection of calculated prayer times
     */
    public static PrayerTime[] calculateForTime(long timeInMillis, double latitude, double longitude, int zoneOffset, PrayerSettings method)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.getTimeInMillis();
        return PrayerTimesCalculator.calculate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), latitude, longitude, zoneOffset, method);
    }

    /**
     * Works in hours. It seeds seven times, refines them twice, then applies the zone, the
     * adjustment and the minute offsets. Index i becomes the method of the i-th PrayerTime.
     */
    static class TimesSolver
    {

        private double longitude;
        private double latitude;
        private double julianDay;
        private long dayMillis;
        private PrayerSettings settings;
        private int timeZoneOffset;

        public TimesSolver(int year, int month, int date, double latitude, double longitude, int timeZoneOffset, PrayerSettings settings)
        {
            // Epoch millis for the requested day. Every PrayerTime is dated from this value.
            this.dayMillis = toMillis(year, month, date);
            this.longitude = longitude;
            this.latitude = latitude;
            this.timeZoneOffset = timeZoneOffset;
            this.settings = settings;
            // The julian day minus longitude as a fraction of a day. For example, 45° east
            // subtracts 0.125.
            this.julianDay = PrayerMath.julianDate(year, month, date) - longitude / 360D;
        }

        private double[] computeSunPosition(double julianDay)
        {
            // D counts days from 2451545.0, the J2000 epoch.
            double D = julianDay - 2451545.0D;
            double g = PrayerMath.fixAngle(357.529D + 0.98560028D * D);
            double q = PrayerMath.fixAngle(280.459D + 0.98564736D * D);
            double L = PrayerMath.fixAngle(q + 1.915D * PrayerMath.sinDeg(g) + 0.020D * PrayerMath.sinDeg(2D * g));
            double e = 23.439D - 0.00000036D * D;
            // computeSunDeclination reads index 0, the sun's declination in degrees.
            // computeEquationOfTime reads index 1, the equation of time in hours.
            return new double[] { PrayerMath.arcsinDeg(PrayerMath.sinDeg(e) * PrayerMath.sinDeg(L)),
                    q / 15D - PrayerMath.fixHour(PrayerMath.arctan2Deg(PrayerMath.cosDeg(e) * PrayerMath.sinDeg(L), PrayerMath.cosDeg(L)) / 15D) };
        }

        private double computeNoon(double timeValue)
        {
            return PrayerMath.fixHour(12D - computeEquationOfTime(julianDay + timeValue));
        }

        private double computeEquationOfTime(double julianDay)
        {
            return computeSunPosition(julianDay)[1];
        }

        private double computeSunDeclination(double julianDay)
        {
            return computeSunPosition(julianDay)[0];
        }

        private double computeAsr(double factor, double timeValue)
        {
            double declinationAngle = computeSunDeclination(julianDay + timeValue);
            // factor comes from getAsrMethod. The negated arccot is below 90, so
            // computeTimeForAngle places the result after noon.
            double value = -PrayerMath.arccotDeg(factor + PrayerMath.tanDeg(Math.abs(latitude - declinationAngle)));
            return computeTimeForAngle(value, timeValue);
        }

        private double computeTimeForAngle(double angle, double timeValue)
        {
            double declinationAngle = computeSunDeclination(julianDay + timeValue);
            double noon = computeNoon(timeValue);
            // This can be NaN when the sun never reaches the angle. applyAdjustments and
            // PrayerTime both check for NaN.
            double hourAngle = PrayerMath.arccosDeg((-PrayerMath.sinDeg(angle) - PrayerMath.sinDeg(declinationAngle) * PrayerMath.sinDeg(latitude))
                    / (PrayerMath.cosDeg(declinationAngle) * PrayerMath.cosDeg(latitude))) / 15D;
            // Angles above 90 are given as 180 minus the depression and land before noon. Smaller
            // angles land after noon.
            return noon + (angle > 90 ? -hourAngle : hourAngle);
        }

        private long toMillis(int year, int month, int date)
        {
            Calendar timer = Calendar.getInstance();
            timer.clear(Calendar.HOUR_OF_DAY);
            timer.clear(Calendar.HOUR);
            timer.clear(Calendar.MINUTE);
            timer.clear(Calendar.SECOND);
            timer.clear(Calendar.MILLISECOND);
            timer.clear(Calendar.AM_PM);
            timer.set(Calendar.YEAR, year);
            // The month parameter is 1-based, while Calendar months are 0-based.
            timer.set(Calendar.MONTH, month - 1);
            timer.set(Calendar.DAY_OF_MONTH, date);
            return timer.getTimeInMillis();
        }

        /**
         * Add the settings' adjustment, truncated to whole hours, to each time
         */
        private double[] applyDaylightAdjustment(double[] dayTimes)
        {
            int offset = settings.getAdjustment();
            if (offset > 0)
            {
                // Integer division counts whole hours only. For example, 5,400,000 ms adds 1.0 and
                // anything under 3,600,000 adds nothing.
                float computedOffset = offset / 3600000;
                for (int index = 0; index < dayTimes.length; index++)
                {
                    dayTimes[index] = dayTimes[index] + computedOffset;
                }
            }
            return dayTimes;
        }

        /**
         * Apply angle-based or minute-based adjustments to Fajr, Isha and Maghrib calculations
         */
        private double[] applyAdjustments(double[] times)
        {

            // night duration
            double duration = PrayerMath.timeDiff(times[4], times[1]);
            // duration spans times[4] to times[1]. With method 1 the portion is half of it, so a
            // 10 h night caps index 0 at 5 h before index 1. With method 0 and an 18° angle the
            // portion is 18/60 = 0.3, or 3 h.
            double nightTime = settings.getNightPortion(settings.getFajrAngle()) * duration;
            // Replaced when NaN or when farther from index 1 than the allowed portion.
            if (Double.isNaN(times[0]) || PrayerMath.timeDiff(times[0], times[1]) > nightTime) times[0] = times[1] - nightTime;

            double ishaAngle = settings.getIshaSelector() == 0 ? settings.getIshaAngle() : 18;
            double ishaTime = settings.getNightPortion(ishaAngle) * duration;

            // Index 6 and then index 5 are capped after index 4 the same way.
            if (Double.isNaN(times[6]) || PrayerMath.timeDiff(times[4], times[6]) > ishaTime) times[6] = times[4] + ishaTime;

            double maghribAngle = settings.getMaghribSelector() == 0 ? settings.getMaghribOffset() : 4;
            double maghribTime = settings.getNightPortion(maghribAngle) * duration;

            if (Double.isNaN(times[5]) || PrayerMath.timeDiff(times[4], times[5]) > maghribTime) times[5] = times[4] + maghribTime;

            return times;

        }

        /**
         * Add the effect of time zone and longitude and the settings' adjustments
         */
        private double[] adjustTimes(double[] dayTimes)
        {
            for (int i = 0; i < dayTimes.length; i++)
            {
                // Converts to local hours as the zone offset in hours minus longitude/15. For
                // example, UTC+3 at 45°E adds 3 - 3 = 0.
                dayTimes[i] += timeZoneOffset / 3600000D - longitude / 15D;
            }

            // The offset in minutes shifts index 2. For example, 90 adds 1.5.
            dayTimes[2] += settings.getDhuhrOffset() / 60D;
            if (settings.getMaghribSelector() == 1F)
            {
                // With method 0 both branches apply: index 5 equals index 4, and index 6 is index
                // 5 plus 90/60 = 1.5 h.
                dayTimes[5] = dayTimes[4] + settings.getMaghribOffset() / 60F;
            }
            if (settings.getIshaSelector() == 1F)
            {
                dayTimes[6] = dayTimes[5] + settings.getIshaAngle() / 60F;
            }
            // High-latitude method 0 skips applyAdjustments.
            if (settings.getHighLatitudeMethod() != 0)
            {
                applyAdjustments(dayTimes);
            }
            return dayTimes;
        }

        private double[] normalizeDays(double[] times)
        {
            for (int i = 0; i < 7; i++)
            {
                double day = times[i];
                // Converts hours to a fraction of a day, so 6 becomes 0.25. Each fraction offsets
                // julianDay when the sun position is computed.
                times[i] = day / 24;
            }
            return times;
        }

        /**
         * compute prayer times at given julian date
         */
        private double[] computeTimes(double[] sourceTimes)
        {
            sourceTimes = normalizeDays(sourceTimes);
            // 0.833° is the usual sunrise and sunset altitude. 179.167 is 180 minus that value, so
            // sunrise lands before noon.
            return new double[] { computeTimeForAngle(180F - settings.getFajrAngle(), sourceTimes[0]),
                    computeTimeForAngle(179.167D, sourceTimes[1]), computeNoon(sourceTimes[2]), computeAsr(settings.getAsrMethod(), sourceTimes[3]),
                    computeTimeForAngle(0.833D, sourceTimes[4]), computeTimeForAngle(settings.getMaghribOffset(), sourceTimes[5]),
                    computeTimeForAngle(settings.getIshaAngle(), sourceTimes[6]) };
        }

        private PrayerTime[] toPrayerTimes(double[] dayTimes)
        {
            PrayerTime[] prayerTimes = new PrayerTime[dayTimes.length];
            for (int i = 0; i < dayTimes.length; i++)
            {
                PrayerTime prayerTime = new PrayerTime(dayMillis, dayTimes[i], i, true);
                // The returned string is discarded. The call only fills the cache, for status 0,
                // using getTimeFormat() as the format code.
                prayerTime.format(settings.getTimeFormat());
                prayerTimes[i] = prayerTime;
            }
            return prayerTimes;
        }

        private double[] applyMinuteOffsets(double[] dayTimes)
        {
            int[] offsets = settings.getOffsets();
            // Times without a matching offset are left unchanged. A null offsets array throws
            // NullPointerException.
            for (int i = 0; i < dayTimes.length && i < offsets.length; i++)
            {
                double time = dayTimes[i];
                // Minutes are converted to hours, so 15 adds 0.25.
                time += offsets[i] / 60D;
                dayTimes[i] = time;
            }
            return dayTimes;
        }

        /**
         * Calculate dialy prayer times for a given date, location and calculation method
         * @return collection of calculated prayer times
         */
        public PrayerTime[] calculateTimes()
        {
            // Seed guesses in hours. Each pass recomputes every time from the sun position at the
            // previous estimate.
            double[] defaultTimes = new double[] { 5D, 6D, 12D, 13D, 18D, 18D, 18D };
            for (int i = 1; i <= 2; i++)
            {
                defaultTimes = computeTimes(defaultTimes);
            }
            // The order matters. adjustTimes derives indices 5 and 6 from already shifted values,
            // and the minute offsets apply last to the final times.
            defaultTimes = applyDaylightAdjustment(defaultTimes);
            defaultTimes = adjustTimes(defaultTimes);
            defaultTimes = applyMinuteOffsets(defaultTimes);
            return toPrayerTimes(defaultTimes);
        }

    }
}
