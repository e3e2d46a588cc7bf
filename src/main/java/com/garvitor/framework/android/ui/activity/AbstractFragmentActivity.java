/*
 * Base activity: subclasses do their setup in onCreateActivity. After that, a receiver for
 * ACTION_UPDATE_SCREEN is registered, and it is removed in onDestroy. Each broadcast may raise a
 * pending-update flag and then asks onUpdateView to refresh. A true return clears the flag.
 * Listeners are stored by name, and service registration does nothing here.
 */
package com.garvitor.framework.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.garvitor.framework.android.service.IListener;
import com.garvitor.framework.android.service.IService;

import java.util.Hashtable;

public abstract class AbstractFragmentActivity extends AppCompatActivity implements IActivity {
    /**
     * Starts true, so a refresh is pending until onUpdateView first returns true.
     */
    protected boolean mRequiresUpdateView = true;
    
    protected BroadcastReceiver mUpdateScreenReceiver = new BroadcastReceiver() {
        @Override 
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                Bundle extra = intent.getExtras();
                if (extra != null && !extra.isEmpty()) {
                    // OR-assignment means a broadcast can raise the flag but never clear it. A
                    // missing extra counts as false.
                    mRequiresUpdateView |= extra.getBoolean(EXTRA_REQUIRES_UPDATE_VIEW, false);
                }
            }

            // Runs even for a null intent or empty extras, so overrides must accept null.
            if (onUpdateView(intent)) {
                mRequiresUpdateView = false;
            }
        }
    };

    protected Hashtable<String, IListener> mListenerMap = new Hashtable<String, IListener>();
    protected Hashtable<String, IService> mServiceMap = new Hashtable<String, IService>();

    @Override
    public void addListener(IListener listener) {
        // A second listener with the same name replaces the first. Hashtable throws
        // NullPointerException for a null name.
        mListenerMap.put(listener.getName(), listener);
    }

    abstract protected void onCreateActivity(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclass setup runs before the receiver is registered, so no broadcast reaches
        // onUpdateView before then.
        onCreateActivity(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(IActivity.ACTION_UPDATE_SCREEN);
        registerReceiver(mUpdateScreenReceiver, intentFilter);
    }

    @Override 
    protected void onDestroy() {
         if (mUpdateScreenReceiver != null) {
            unregisterReceiver(mUpdateScreenReceiver);
        }
        
        super.onDestroy();
    }

    @Override
    public synchronized boolean onUpdateView(Intent intent) {
        // By default nothing is updated, so the pending flag stays set. Calls are synchronized on
        // this activity.
        return false;
    }

    @Override
    public void registerService(IService service) {

    }

    public void setViewVisibility(int id, boolean visible) {
        // GONE also releases the view's layout space, unlike INVISIBLE.
        int visibility = visible ? View.VISIBLE : View.GONE;
        // findViewById returns null for an id not in the layout, and the next line would then
        // throw.
        View view = findViewById(id);
        view.setVisibility(visibility);
    }

    @Override
    public void unregisterService(IService service) {

    }
}
