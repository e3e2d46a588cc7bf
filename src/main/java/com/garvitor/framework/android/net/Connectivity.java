package com.garvitor.framework.android.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;

/**
 * Network check and the warning shown when there is no connection.
 */
public class Connectivity {

    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Builds (does not show) the warning; the caller adds its buttons.
     */
    public AlertDialog createWarning(Context context, int iconRes, int titleRes, int msgRes) {
        return new AlertDialog.Builder(context)
                .setIcon(iconRes)
                .setTitle(titleRes)
                .setMessage(msgRes)
                .create();
    }
}
