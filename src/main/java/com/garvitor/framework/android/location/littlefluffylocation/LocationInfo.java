/*
 * Reads the fix that LocationLibrary.onFix stored under the keys below from the default shared
 * preferences into public fields, once, when the object is constructed; a later fix does not
 * change an existing instance, so create a new one to see it.
 */
package com.garvitor.framework.android.location.littlefluffylocation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The last location fix that {@link LocationLibrary} stored, read from the default shared
 * preferences. Fields that were never stored hold Integer.MIN_VALUE (times: 0).
 */
public class LocationInfo {

    /**
     * Package-private so LocationLibrary writes under exactly these keys; renaming one leaves
     * values already stored under the old key unread.
     */
    static final String KEY_LAST_LAT = "LFT_SP_KEY_LAST_LOCATION_LAT";
    static final String KEY_LAST_LONG = "LFT_SP_KEY_LAST_LOCATION_LONG";
    static final String KEY_LAST_ACCURACY = "LFT_SP_KEY_LAST_LOCATION_ACCURACY";
    static final String KEY_LAST_SPEED = "LFT_SP_KEY_LAST_LOCATION_SPEED";
    static final String KEY_LAST_PROVIDER = "LFT_SP_KEY_LAST_LOCATION_PROVIDER";
    static final String KEY_LAST_UPDATE = "LFT_SP_KEY_LAST_LOCATION_UPDATE_TIME";
    static final String KEY_LAST_BROADCAST = "LFT_SP_KEY_LAST_LOCATION_BROADCAST_TIME";

    public long lastLocationUpdateTimestamp;
    public long lastLocationBroadcastTimestamp;
    public float lastLat;
    public float lastLong;
    public int lastAccuracy;
    public float lastSpeed;
    public String lastProvider;

    public LocationInfo(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        lastLocationUpdateTimestamp = prefs.getLong(KEY_LAST_UPDATE, 0);
        lastLocationBroadcastTimestamp = prefs.getLong(KEY_LAST_BROADCAST, 0);
        // Integer.MIN_VALUE as a float is -2147483648, far outside any latitude or longitude, so
        // it marks an unset value; because of it, onFix counts the first real fix as moved.
        lastLat = prefs.getFloat(KEY_LAST_LAT, Integer.MIN_VALUE);
        lastLong = prefs.getFloat(KEY_LAST_LONG, Integer.MIN_VALUE);
        lastAccuracy = prefs.getInt(KEY_LAST_ACCURACY, Integer.MIN_VALUE);
        lastSpeed = prefs.getFloat(KEY_LAST_SPEED, Integer.MIN_VALUE);
        lastProvider = prefs.getString(KEY_LAST_PROVIDER, null);
    }
}
