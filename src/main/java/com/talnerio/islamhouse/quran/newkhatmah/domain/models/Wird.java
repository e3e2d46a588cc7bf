/*
 * One portion of a khatmah: a page range from firstPage to lastPage, an index that serves as its
 * id, a timestamp, a title, a subtitle and a flag. Khatamh compares the index with its
 * currentWirdId and lastWirdId, and AlarmReciever puts the page range into the notification text.
 * As a Parcelable it is written and read in the field order index, firstPage, lastPage, timestamp,
 * title, subtitle, flag.
 */
package com.talnerio.islamhouse.quran.newkhatmah.domain.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Wird implements Parcelable {
	/**
	 * An id, not the list position. Khatamh.getCurrentWird finds the position from the digits
	 * after the first two.
	 */
	private int index;
	private int firstPage;
	private int lastPage;
	private long timestamp;
	private String title;
    private String subtitle;
	private int flag;
 
	public Wird() {
 
	}
	
	/**
	 * Must read in the order writeToParcel writes.
	 */
	protected Wird(Parcel in) {
        index = in.readInt();
        firstPage = in.readInt();
        lastPage = in.readInt();
        timestamp = in.readLong();
        title = in.readString();
        subtitle = in.readString();
        flag = in.readInt();
    }


	public int getFirstPage() {
		return firstPage;
	}

	public void setFirstPage(int firstPage) {
		this.firstPage = firstPage;
	}

    public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTitle(String name) {
		this.title = name;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getFlag() {
		return flag;
	}

	public int getLastPage() {
		return lastPage;
	}

	public void setLastPage(int lastPage) {
		this.lastPage = lastPage;
	}

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index) {
		this.index = index;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor, or every later field is read shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(firstPage);
        dest.writeInt(lastPage);
        dest.writeLong(timestamp);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(flag);
    }


    public static final Parcelable.Creator<Wird> CREATOR = new Parcelable.Creator<Wird>() {
        @Override
        public Wird createFromParcel(Parcel in) {
            return new Wird(in);
        }

        @Override
        public Wird[] newArray(int size) {
            return new Wird[size];
        }
    };

}
