package com.talnerio.islamhouse.quran.prayer;

/**
 * This class is contains all sun angles and its offsets to be used in the {@link PrayerTimesCalculator}
 */
public class PrayerAngles
{

    /**
     * Each array holds five parameters read through getAngle. PrayerSettings reads index 0 as the
     * Fajr angle, 1 as the Maghrib selector, 2 as the Maghrib offset, 3 as the Isha selector and 4
     * as the Isha angle.
     */
    public static final float[] ummAlQuraAngles = new float[] { 18.5f, 1f, 0.0f, 1f, 90f };

    public static final float[] egyptAngles = new float[] { 19.5f, 1f, 0f, 0f, 17.5f };

    public static final float[] muslimWorldLeagueAngles = new float[] { 18f, 1f, 0f, 0f, 17f };

    public static final float[] karachiAngles = new float[] { 18f, 1f, 0f, 0f, 18f };

    public static final float[] isnaAngles = new float[] { 15f, 1f, 0f, 0f, 15f };

    /**
     * Get the adjustment factor for a high latitudes method
     * 
     * @param method high latitudes method
     * @return the adjustment factor
     */
    public static double getHighLatitudeAdjustment(int method, double nightDurationInMinutes)
    {
        // Methods 0 and 3 scale with the value passed in, so 600 gives 10.0. Methods 1 and 2
        // return fixed factors.
        switch (method)
        {
            case 0:
            case 3:
                return nightDurationInMinutes / 60D;
            case 1:
                return 0.5D;
            case 2:
                return 0.14286D;
            default:
                throw new IllegalStateException("No support for higher latitudes method " + method);
        }
    }

    /**
     * Get a specific angle or parameter from the calculation method
     * 
     * @param calculationMethod the method using when calculating
     * @param angleIndex angleIndex The array index from which angle or parameter to retrieved
     * @return actual angle or parameter
     */
    public static float getAngle(int calculationMethod, int angleIndex)
    {
        float angle;
        // Valid indices are 0 to 4. Any other index ends in an exception, either from this check
        // or from the array access.
        if (angleIndex > 5) throw new IndexOutOfBoundsException("No calculation method parameter called " + angleIndex);
        // The method numbers do not follow field order: 2 selects karachiAngles and 4 selects
        // muslimWorldLeagueAngles.
        switch (calculationMethod)
        {
            case 0:
                angle = ummAlQuraAngles[angleIndex];
                break;
            case 1:
                angle = egyptAngles[angleIndex];
                break;
            case 2:
                angle = karachiAngles[angleIndex];
                break;
            case 3:
                angle = isnaAngles[angleIndex];
                break;
            case 4:
                angle = muslimWorldLeagueAngles[angleIndex];
                break;
            default:
                throw new IllegalStateException("No support for calculation method " + calculationMethod);
        }
        return angle;
    }
}
