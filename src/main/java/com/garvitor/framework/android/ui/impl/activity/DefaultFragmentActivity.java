/*
 * Warns the user about lost internet access with a dialog whose OK button finishes the activity.
 * The warning can fire when the activity starts, or when a connectivity broadcast arrives.
 * setupNetworkStateReceiver registers a receiver for CONNECTIVITY_ACTION that passes each reported
 * NetworkInfo to the listener set through setNetworkStateChangedListener. The activity is itself
 * such a listener, so passing this routes broadcasts into onChange. With no listener set, neither
 * path warns, and onDestroy unregisters the receiver.
 */
package com.garvitor.framework.android.ui.impl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.garvitor.framework.android.R;
import com.garvitor.framework.android.net.Connectivity;
import com.garvitor.framework.android.service.OnNetworkStateChangedListener;
import com.garvitor.framework.android.ui.activity.AbstractFragmentActivity;
import com.garvitor.framework.android.utils.Logger;

public class DefaultFragmentActivity extends AbstractFragmentActivity implements OnNetworkStateChangedListener {

    /**
     * Created once by setupNetworkStateReceiver; a non-null value means it was registered, which
     * onDestroy relies on when unregistering.
     */
    private BroadcastReceiver mNetworkStateReceiver = null;
    private OnNetworkStateChangedListener mNetworkStateChangedListener = null;

    public OnNetworkStateChangedListener getNetworkStateChangedListener() {
        return mNetworkStateChangedListener;
    }

    @Override
    public void onChange(int networkType, NetworkInfo nwkInfo) {
        if (networkType == ConnectivityManager.TYPE_MOBILE
                || ConnectivityManager.TYPE_WIFI == networkType
                || ConnectivityManager.TYPE_WIMAX == networkType) {
            // The warning needs both checks to fail: the broadcast network is neither connected
            // nor connecting, and Connectivity also reports no connection. The non-short-circuit |
            // runs the Connectivity check even when the first operand is true.
            boolean noInternetAccess = !(nwkInfo.isConnectedOrConnecting() | new Connectivity().isConnected(getApplication()));
            if (noInternetAccess) {
                showNoInternetAccessWarning();
            }
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        if(mNetworkStateReceiver != null){
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // catching it keeps super.onDestroy reachable.
            try{
                unregisterReceiver(mNetworkStateReceiver);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the presence of a listener enables this start-up check, not whether the receiver
        // was set up.
        if (mNetworkStateChangedListener != null) {
            boolean noInternetAccess = !new Connectivity().isConnected(getApplication());
            if (noInternetAccess) {
                showNoInternetAccessWarning();
                Logger.v("DefaultFragmentActivity::onStart[]: Connectivity warning dialog is shown successfully");
            }
        }
    }

    public void setNetworkStateChangedListener(OnNetworkStateChangedListener networkStateChangedListener) {
        this.mNetworkStateChangedListener = networkStateChangedListener;
    }

    public void setupNetworkStateReceiver() {
        // Returning early keeps repeated calls from registering a second receiver and losing the
        // reference needed to unregister the first.
        if (mNetworkStateReceiver != null) {
            return;
        }
        mNetworkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getExtras() != null) {
                    NetworkInfo nwkInfo = intent.getExtras().getParcelable(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (nwkInfo == null) {
                        Logger.d("No network state info is found.");
                        return;
                    }
                    int reportedNetworkType = nwkInfo.getType();

                    // Read at receive time, so the listener can be set or cleared after the
                    // receiver is registered.
                    if (mNetworkStateChangedListener == null) {
                        return;
                    }
                    mNetworkStateChangedListener.onChange(reportedNetworkType, nwkInfo);
                } else {
                    Logger.d("Invalid change in network state. No intent data or no extras found.");
                }
            }
        };
        registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    protected void showNoInternetAccessWarning() {
        AlertDialog warnDialog = new Connectivity().createWarning(this,
                android.R.drawable.ic_dialog_alert,
                R.string.title_no_internet_access,
                R.string.msg_no_internet_access);
        // Pressing OK closes the whole activity, not just the dialog.
        warnDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DefaultFragmentActivity.this.finish();
            }
        });
        warnDialog.show();
    }

}
