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

    private int ishaOffset;

    private int highLatMethod;

    private int fajrOffset;

    private int adjustment;

    private LocationInfo location;

    /**
     * ishaOffset is used as the high-latitude method and the argument as the night value, so
     * methods 0 and 3 return argument/60.
     */
    public double getAsrFactor(double fajrAngle)
    {
        return PrayerAngles.getHighLatitudeAdjustment(ishaOffset, fajrAngle);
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

    public int getFajrOffset()
    {
        return fajrOffset;
    }

    public void setFajrOffset(int fajrOffset)
    {
        this.fajrOffset = fajrOffset;
    }

    public float getFajrAngle()
    {
        return PrayerAngles.getAngle(this.calculationMethod, 0);
    }

    public void setIshaOffset(int ishaOffset)
    {
        this.ishaOffset = ishaOffset;
    }

    public int getIshaOffset()
    {
        return ishaOffset;
    }

    public void setHighLatMethod(int highLatMethod)
    {
        this.highLatMethod = highLatMethod;
    }

    public float getIshaAngle()
    {
        return PrayerAngles.getAngle(this.calculationMethod, 3);
    }

    public void setAdjustment(int adjustment)
    {
        this.adjustment = adjustment;
    }

    public float getMaghribAngle()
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

    public float getAsrAngle()
    {
        return PrayerAngles.getAngle(this.calculationMethod, 1);
    }

    public float getMaghribOffset()
    {
        return PrayerAngles.getAngle(this.calculationMethod, 2);
    }

    public int getHighLatMethod()
    {
        return highLatMethod;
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
            if (object.calculationMethod != this.calculationMethod || object.asrMethod != this.asrMethod || object.ishaOffset != this.ishaOffset
                    || object.adjustment != this.adjustment || object.fajrOffset != this.fajrOffset) return false;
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
