/*
 * Parcelable holder for one khatmah reminder. It carries the trigger time, the notification
 * ticker, title and message, the alarm action and the type. Hour and minute are not constructor
 * arguments: they stay 0 until setHour and setMinute, and they are the only fields that can change
 * afterwards. Every field travels through a Parcel.
 */
package com.talnerio.islamhouse.quran.khatmah;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reminder of the settings-based khatmah: when it fires, the texts of its notification and
 * the action of its alarm. Type 1 is 30 minutes after a prayer, type 0 a custom "HH:mm" time.
 */
public class Reminder implements Parcelable {
    private long time;
    private String ticker;
    private String title;
    private String message;
    private String action;
    private int type;
    private int hour;
    private int minute;

    public Reminder(long time, String ticker, String title, String message, String action, int type) {
        this.time = time;
        this.ticker = ticker;
        this.title = title;
        this.message = message;
        this.action = action;
        this.type = type;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them (time, ticker, title,
     * message, action, type, hour, minute); changing one order without the other shifts every
     * later field.
     */
    protected Reminder(Parcel in) {
        time = in.readLong();
        ticker = in.readString();
        title = in.readString();
        message = in.readString();
        action = in.readString();
        type = in.readInt();
        hour = in.readInt();
        minute = in.readInt();
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getTicker() {
        return ticker;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeString(ticker);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(action);
        dest.writeInt(type);
        dest.writeInt(hour);
        dest.writeInt(minute);
    }

    /**
     * Android's Parcelable machinery looks up this static CREATOR to rebuild reminders from a
     * Parcel, for example when one is read back from an Intent extra.
     */
    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
        @Override
        public Reminder createFromParcel(Parcel in) {
            return new Reminder(in);
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };
}
