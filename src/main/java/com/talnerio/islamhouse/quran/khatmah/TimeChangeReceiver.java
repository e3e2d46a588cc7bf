/*
 * Logs each broadcast it receives and hands the intent unchanged to DataProvider.refreshKhatmah,
 * which does all the follow-up work.
 */
package com.talnerio.islamhouse.quran.khatmah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnerio.islamhouse.quran.DataProvider;
import com.garvitor.framework.android.utils.Logger;

public class TimeChangeReceiver extends BroadcastReceiver {

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("onReceive: action = '" + intent.getAction() + "' "
                + intent.toString());

        DataProvider.getInstance().refreshKhatmah(intent);
    }
}
