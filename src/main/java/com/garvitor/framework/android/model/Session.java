/*
 * Holds a single access token and carries it through Android parcels. writeToParcel writes only
 * that string, and CREATOR rebuilds a Session through the Parcel constructor, which calls
 * readFromParcel. Any new field must be written and read in the same order.
 */
package com.garvitor.framework.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvitor.framework.android.io.IJsonNode;

public class Session implements IJsonNode, Model {
    private String mAccessToken;

    public Session(Parcel in) {
        readFromParcel(in);
    }

    public Session(String accessToken) {
        mAccessToken = accessToken;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    @Override
    public void readFromParcel(Parcel in) {
        mAccessToken = in.readString();
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccessToken);
    }

    /**
     * Android's unmarshalling looks up this static field by the exact name CREATOR. newArray only
     * allocates empty slots.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>(){
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
