/*
 * Contract for activities that take screen-update broadcasts. ACTION_UPDATE_SCREEN is the action,
 * and EXTRA_REQUIRES_UPDATE_VIEW is a boolean extra marking a pending refresh.
 */
package com.garvitor.framework.android.ui.activity;

import android.content.Intent;

import com.garvitor.framework.android.service.IListener;
import com.garvitor.framework.android.service.IService;

public interface IActivity {
    String EXTRA_REQUIRES_UPDATE_VIEW = "extra_requires_update_view";
    String ACTION_UPDATE_SCREEN = "com.parfield.prayers.action_UPDATE_SCREEN";

    void registerService(IService service);
    void unregisterService(IService service);
    boolean onUpdateView(Intent intent);
    void addListener(IListener listener);
}
