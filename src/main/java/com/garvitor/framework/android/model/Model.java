/*
 * Parcelable type that can also refill an existing instance from a parcel.
 */
package com.garvitor.framework.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public interface Model extends Parcelable {
    void readFromParcel(Parcel in);
}
