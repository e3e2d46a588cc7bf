/*
 * Callback receiving a network type and its NetworkInfo when the state changes.
 */
package com.garvitor.framework.android.service;

import android.net.NetworkInfo;

public interface OnNetworkStateChangedListener {
    public void onChange(int type, NetworkInfo info);
}
