/*
 * One scheduled alarm moment for a khatmah: the trigger time in epoch milliseconds, a wird index
 * and a request code. AlarmScheduler uses timeMillis as the RTC_WAKEUP trigger and requestCode as
 * the PendingIntent key, so codes must differ between times. As a Parcelable it is written and
 * read in the order requestCode, timeMillis, wirdIndex, which differs from the field order.
 * getYear and getDayOfYear read the time through a Calendar in the default time zone.
 */
package com.talnerio.islamhouse.quran.newkhatmah.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class KhatmahTime implements Parcelable {
    private long timeMillis;
    private int wirdIndex;
    /**
     * Request code of this time's PendingIntent. The same value is needed to cancel it.
     */
    private int requestCode;

    public KhatmahTime() {

    }

    protected KhatmahTime(Parcel in) {
        requestCode = in.readInt();
        timeMillis = in.readLong();
        wirdIndex = in.readInt();
    }

    public int getWirdIndex() {
        return this.wirdIndex;
    }

    /**
     * Day of year in the default time zone. With addYearLength, the length of this time's own year is
     * added. For example, 2 January 2025 gives 2, or 2 + 365 = 367. Years divisible by 4 count as
     * 366 days.
     */
    public int getDayOfYear(boolean addYearLength) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int yearLength;

        int year = calendar.get(Calendar.YEAR);
        if (year % 4 == 0) {
            yearLength = 366;
        } else {
            yearLength = 365;
        }

        // DAY_OF_YEAR is 1-based, so 1 January gives 1.
        int doy = calendar.get(Calendar.DAY_OF_YEAR);
        if (addYearLength)
            doy += yearLength;

        return doy;
    }

    public void setWirdIndex(int wirdIndex) {
        this.wirdIndex = wirdIndex;
    }

    public void setTimeMillis(long timeInMillis) {
        this.timeMillis = timeInMillis;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Year of timeMillis in the default time zone. A time near midnight on 31 December can fall
     * into a different year in another zone.
     */
    public int getYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR);

    }

    public int getRequestCode() {
        return this.requestCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeInt(requestCode);
        dest.writeLong(timeMillis);
        dest.writeInt(wirdIndex);
    }

    public static final Parcelable.Creator<KhatmahTime> CREATOR = new Parcelable.Creator<KhatmahTime>() {
        @Override
        public KhatmahTime createFromParcel(Parcel in) {
            return new KhatmahTime(in);
        }

        @Override
        public KhatmahTime[] newArray(int size) {
            return new KhatmahTime[size];
        }
    };
}
