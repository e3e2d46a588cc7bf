package com.talnerio.islamhouse.quran.prayer;

import com.garvitor.framework.android.location.littlefluffylocation.LocationInfo;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * The index parameters come from PrayerAngles through calculationMethod.
 */
public class PrayerSettings
{

    /**
     * Offsets in minutes added to each prayer time
     */
    private int[] offsets;

    private int calculationMethod;

    private int asrMethod;

    private int highLatitudeMethod;

    private int timeFormat;

    private int dhuhrOffset;

    private int adjustment;

    private LocationInfo location;

    /**
     * The share of the night for the high-latitude method, with the angle as the night value, so
     * methods 0 and 3 return angle/60.
     */
    public double getNightPortion(double angle)
    {
        return PrayerAngles.getHighLatitudeAdjustment(highLatitudeMethod, angle);
    }

    public int getAsrMethod()
    {
        return asrMethod;
    }

    public void setCalculationMethod(int calculationMethod)
    {
        this.calculationMethod = calculationMethod;
    }

    public void setLocation(LocationInfo location)
    {
        this.location = location;
    }

    public void setOffsets(int[] offsets)
    {
        this.offsets = offsets;
    }

    public int getAdjustment()
    {
        return adjustment;
    }

    public void setAsrMethod(int asrMethod)
    {
        this.asrMethod = asrMethod;
    }

    public int getDhuhrOffset()
    {
        return dhuhrOffset;
    }

    public void setDhuhrOffset(int dhuhrOffset)
    {
        this.dhuhrOffset = dhuhrOffset;
    }

    public float getFajrAngle()
    {
        return PrayerAngles.getAngle(this.calculationMethod, 0);
    }

    public void setHighLatitudeMethod(int highLatitudeMethod)
    {
        this.highLatitudeMethod = highLatitudeMethod;
    }

    public int getHighLatitudeMethod()
    {
        return highLatitudeMethod;
    }

    public void setTimeFormat(int timeFormat)
    {
        this.timeFormat = timeFormat;
    }

    /**
     * 1 when Isha comes getIshaAngle minutes after Maghrib, 0 when getIshaAngle is an angle.
     */
    public float getIshaSelector()
    {
        return PrayerAngles.getAngle(this.calculationMethod, 3);
    }

    public void setAdjustment(int adjustment)
    {
        this.adjustment = adjustment;
    }

    public float getIshaAngle()
    {
        return PrayerAngles.getAngle(this.calculationMethod, 4);
    }

    public double getLatitude()
    {
        // Throws with a message if setLocation was never called.
        if (this.location == null) throw new NullPointerException("Location isn't created yet .. !!");
        return location.lastLat;
    }

    public double getLongitude()
    {
        if (this.location == null) throw new NullPointerException("Location isn't created yet .. !!");
        return location.lastLong;
    }

    /**
     * 1 when Maghrib comes getMaghribOffset minutes after sunset, 0 when getMaghribOffset is an
     * angle.
     */
    public float getMaghribSelector()
    {
        return PrayerAngles.getAngle(this.calculationMethod, 1);
    }

    public float getMaghribOffset()
    {
        return PrayerAngles.getAngle(this.calculationMethod, 2);
    }

    public int getTimeFormat()
    {
        return timeFormat;
    }

    public int[] getOffsets()
    {
        return offsets;
    }

    public int getTimeZoneOffset()
    {
        TimeZone timeZone = TimeZone.getDefault();
        // The standard offset in millis; daylight saving comes in as the adjustment.
        return timeZone.getRawOffset();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o != null && o instanceof PrayerSettings)
        {
            PrayerSettings object = (PrayerSettings)o;
            if (object.calculationMethod != this.calculationMethod || object.asrMethod != this.asrMethod || object.highLatitudeMethod != this.highLatitudeMethod
                    || object.adjustment != this.adjustment || object.dhuhrOffset != this.dhuhrOffset) return false;
            // Settings without a location are never equal to anything, not even to themselves.
            if (this.location == null || object.location == null) return false;
            if (object.location.lastLat != this.location.lastLat || object.location.lastLong != this.location.lastLong) return false;
            // Compared by Arrays.equals, so arrays with equal contents match, and two null
            // arrays match too.
            if (!Arrays.equals(object.offsets, this.offsets)) return false;
            return true;
        }
        return false;
    }
}
