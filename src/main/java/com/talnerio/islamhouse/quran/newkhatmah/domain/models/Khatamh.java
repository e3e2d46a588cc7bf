/*
 * Holds one khatmah: its id, title, list of wirds, the ids of the current and last reached wird,
 * page range, days, pace, weekday and prayer settings, alarm times and reminder time. It moves
 * between components as a Parcelable, and the Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. findCurrentWirdIndex and findLastWirdIndex match wird ids against
 * Wird.getIndex, while getCurrentWird derives a list position from the id's digits. copyFrom makes
 * a field copy that shares the wird list and times, and reset restores the plan defaults but keeps
 * the id, title and reminder time.
 */
package com.talnerio.islamhouse.quran.newkhatmah.domain.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talnerio.islamhouse.quran.R;

import java.util.ArrayList;
import java.util.List;

public class Khatamh implements Parcelable {
    private int khatmahId;
    private String title;
    /**
     * Starts empty with the no-arg constructor but is null after the Context constructor or reset.
     * Across a Parcel, writeTypedList and createTypedArrayList carry null as null.
     */
    private List<Wird> wirds = new ArrayList<Wird>();
    /**
     * Matches a Wird.getIndex value. -1 means no wird, as set by the Context constructor and
     * reset.
     */
    private int currentWirdId;
    private int lastWirdId;
    /**
     * Kept separate from wirds.size(). The find methods scan only the first wirdCount wirds, so it
     * must not exceed the list size.
     */
    private int wirdCount;
    private int startPage;
    private int totalPages;
    private int days;
    private KhatmahTime[] times;
    private int pace;
    /**
     * The weekday fields are -1 with the no-arg constructor and 1 after the Context constructor or
     * reset.
     */
    private int saturday = -1;
    private int sunday = -1;
    private int monday = -1;
    private int tuesday = -1;
    private int wednesday = -1;
    private int thursday = -1;
    private int friday = -1;
    private int prayerIndex = -1;
    /**
     * The Context constructor and reset set it to -1.
     */
    private long otherTime;
    private int currentPage = 1;
    private long reminderTime;

    public Khatamh() {

    }

    /**
     * Defaults for a new khatmah: 30 days and 604 pages starting at page 1, no wird yet (-1, as
     * after reset).
     */
    public Khatamh(Context ctx) {
        this.title = ctx.getString(R.string.noNameKhatmah);
        this.days = 30;
        this.pace = 4;
        this.times = null;
        this.startPage = 1;
        this.totalPages = 604;
        this.currentWirdId = -1;
        this.lastWirdId = -1;
        this.wirds = null;

        this.saturday = 1;
        this.sunday = 1;
        this.monday = 1;
        this.tuesday = 1;
        this.wednesday = 1;
        this.thursday = 1;

        this.friday = 1;
        this.prayerIndex = -1;
        this.wirds = null;
        this.currentPage = 1;
        this.otherTime = -1;
        this.days = 30;

    }

    /**
     * Must read in the order writeToParcel writes. A field added to one must be added at the same
     * place in the other, or every later field is read shifted.
     */
    protected Khatamh(Parcel in) {
        khatmahId = in.readInt();
        title = in.readString();
        wirds = in.createTypedArrayList(Wird.CREATOR);
        currentWirdId = in.readInt();
        lastWirdId = in.readInt();
        wirdCount = in.readInt();
        startPage = in.readInt();
        totalPages = in.readInt();
        days = in.readInt();
        times = in.createTypedArray(KhatmahTime.CREATOR);
        pace = in.readInt();
        saturday = in.readInt();
        sunday = in.readInt();
        monday = in.readInt();
        tuesday = in.readInt();
        wednesday = in.readInt();
        thursday = in.readInt();
        friday = in.readInt();
        prayerIndex = in.readInt();
        otherTime = in.readLong();
        currentPage = in.readInt();
        reminderTime = in.readLong();
    }

    public void setFriday(int friday) {
        this.friday = friday;
    }

    public void setPrayerIndex(int prayerIndex) {
        this.prayerIndex = prayerIndex;
    }

    public long getReminderTime() {
        return reminderTime;
    }

    public void setReminderTime(long reminderTime) {
        this.reminderTime = reminderTime;
    }

    /**
     * Copies fields one by one. The wird list and times array are shared with source, not duplicated.
     */
    public void copyFrom(Khatamh source) {
        this.khatmahId = source.getKhatmahId();
        this.title = source.getTitle();
        this.wirds = source.getWirds();
        this.currentWirdId = source.getCurrentWirdId();
        this.lastWirdId = source.getLastWirdId();
        this.wirdCount = source.getWirdCount();
        this.startPage = source.getStartPage();
        this.totalPages = source.getTotalPages();
        this.days = source.getDays();
        this.times = source.getTimes();
        this.pace = source.getPace();
        this.saturday = source.getSaturday();
        this.sunday = source.getSunday();
        this.monday = source.getMonday();
        this.tuesday = source.getTuesday();
        this.wednesday = source.getWednesday();
        this.thursday = source.getThursday();
        this.friday = source.getFriday();
        this.prayerIndex = source.getPrayerIndex();
        this.otherTime = source.getOtherTime();
        this.currentPage = source.getCurrentPage();
        this.reminderTime = source.getReminderTime();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWirds(List<Wird> wirds) {
        this.wirds = wirds;
    }

    public void setTimes(KhatmahTime[] times) {
        this.times = times;
    }

    public KhatmahTime[] getTimes() {
        return this.times;
    }

    public int getPrayerIndex() {
        return this.prayerIndex;
    }


    public void setCurrentWirdId(int currentWirdId) {
        this.currentWirdId = currentWirdId;
    }

    public void setOtherTime(long timeInMillis) {
        this.otherTime = timeInMillis;

    }

    // The list position of the current wird is the id without its first two digits
    public Wird getCurrentWird() {
        if (currentWirdId == -1) {
            return null;
        }
        // Example: currentWirdId 1207 becomes "1207", then "07", then 7. The id needs at least
        // three digits: 12 leaves "" and parseInt throws, and 5 makes substring throw. Any id
        // other than -1 also needs wirds to be non-null.
        int wirdIndex = Integer.parseInt((currentWirdId + "").substring(2));

        // Positions outside the list give null, as -1 does.
        if (wirdIndex > -1 && wirdIndex < wirds.size())
            return wirds.get(wirdIndex);
        return null;
    }


    public int getCurrentWirdId() {
        return this.currentWirdId;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order mirrors the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(khatmahId);
        dest.writeString(title);
        dest.writeTypedList(wirds);
        dest.writeInt(currentWirdId);
        dest.writeInt(lastWirdId);
        dest.writeInt(wirdCount);
        dest.writeInt(startPage);
        dest.writeInt(totalPages);
        dest.writeInt(days);
        dest.writeTypedArray(times, flags);
        dest.writeInt(pace);
        dest.writeInt(saturday);
        dest.writeInt(sunday);
        dest.writeInt(monday);
        dest.writeInt(tuesday);
        dest.writeInt(wednesday);
        dest.writeInt(thursday);
        dest.writeInt(friday);
        dest.writeInt(prayerIndex);
        dest.writeLong(otherTime);
        dest.writeInt(currentPage);
        dest.writeLong(reminderTime);

    }

    /**
     * Used with ParcelableUtil.unmarshall on the byte arrays in alarm extras.
     */
    public static final Parcelable.Creator<Khatamh> CREATOR = new Parcelable.Creator<Khatamh>() {
        @Override
        public Khatamh createFromParcel(Parcel in) {
            return new Khatamh(in);
        }

        @Override
        public Khatamh[] newArray(int size) {
            return new Khatamh[size];
        }
    };


    /**
     * Returns the position of the wird whose index equals currentWirdId among the first wirdCount
     * wirds. If several match, the last one wins. No match, or wirdCount 0, gives 0, the same as a
     * match at position 0. Example: indexes [1200, 1201, 1202] and currentWirdId 1201 give 1.
     */
    public int findCurrentWirdIndex() {
        int wirdindex = 0;
        for (int i = 0; i < wirdCount && wirdCount != 0; i++) {
            if (wirds.get(i).getIndex() == currentWirdId)
                wirdindex = i;
        }
        return wirdindex;
    }

    /**
     * Same search for lastWirdId. AlarmReciever uses it to step to the next wird and to tell
     * whether the final wird has been reached.
     */
    public int findLastWirdIndex() {
        int lastwirdindex = 0;
        for (int i = 0; i < wirdCount && wirdCount != 0; i++) {
            if (wirds.get(i).getIndex() == lastWirdId)
                lastwirdindex = i;
        }
        return lastwirdindex;
    }

    public void setKhatmahId(int khatmahId) {
        this.khatmahId = khatmahId;
    }

    public void setMonday(int monday) {
        this.monday = monday;
    }

    public int getFriday() {
        return friday;
    }

    public void setSaturday(int saturday) {
        this.saturday = saturday;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;

    }

    public int getKhatmahId() {
        return this.khatmahId;
    }

    public void setSunday(int sunday) {
        this.sunday = sunday;

    }

    public int getMonday() {
        return monday;
    }

    public void setLastWirdId(int lastWirdId) {
        this.lastWirdId = lastWirdId;

    }

    public String getTitle() {
        return title;
    }

    public void setThursday(int thursday) {
        this.thursday = thursday;

    }

    public long getOtherTime() {
        return otherTime;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;

    }

    public int getSaturday() {
        return saturday;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setTuesday(int tuesday) {
        this.tuesday = tuesday;

    }

    public int getSunday() {
        return sunday;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }

    public int getLastWirdId() {
        return lastWirdId;
    }

    public void setWednesday(int wednesday) {
        this.wednesday = wednesday;
    }

    public int getThursday() {
        return thursday;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getDays() {
        return days;
    }

    public int getTuesday() {
        return tuesday;
    }

    public int getPace() {
        return pace;
    }

    public int getWednesday() {
        return wednesday;
    }

    public List<Wird> getWirds() {
        return wirds;
    }

    public int getWirdCount() {
        return wirdCount;
    }

    public void setWirdCount(int wirdCount) {
        this.wirdCount = wirdCount;
    }


    /**
     * Applies the same defaults as the Context constructor and also sets wirdCount to 0.
     * khatmahId, title and reminderTime are left as they are.
     */
    public void reset() {
        this.pace = 4;
        this.times = null;
        this.startPage = 1;
        this.totalPages = 604;
        this.currentWirdId = -1;
        this.lastWirdId = -1;
        this.wirds = null;
        this.wirdCount = 0;

        this.saturday = 1;
        this.sunday = 1;
        this.monday = 1;
        this.tuesday = 1;
        this.wednesday = 1;
        this.thursday = 1;

        this.friday = 1;
        this.prayerIndex = -1;
        this.currentPage = 1;
        this.otherTime = -1;
        this.days = 30;

    }
}
