/*
 * Reduces the framework's Connectivity check to two int states, so callers compare against
 * STATE_CONNECTED rather than handling a boolean.
 */
package com.talnerio.islamhouse.quran.util;

import android.content.Context;

import com.garvitor.framework.android.net.Connectivity;

/**
 * Whether the device has a network connection.
 */
public class ConnectivityHelper {
    public static final int NONE = 0;
    public static final int STATE_CONNECTED = 1;

    public static int getConnectionState(Context context) {
        return new Connectivity().isConnected(context) ? STATE_CONNECTED : NONE;
    }
}
