package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;

/**
 * Base of the screens shown in HomeActivity's content. When its view is created (or it is shown
 * again) it sets the toolbar overlay and then its own action bar view; when it is hidden or its
 * view goes away it restores the action bar. The screens override these hooks under their own
 * names, so each group calls every name.
 */
public abstract class AbstractFragment extends Fragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment already taken out (ContentNavigator removes it, then pops its entry) has no
        // activity left to set the toolbar on.
        if (getActivity() == null) {
            return;
        }
        if (hidden) {
            onLeft();
        } else {
            onShown();
        }
    }

    @Override
    public void onDestroyView() {
        onLeft();
        super.onDestroyView();
    }

    private void onShown() {
        // the toolbar overlay
        configureToolbar();
        resetToolbar();
        setupToolbar();
        clearToolbarOverlay();
        applyTransparentToolbar();
        placeContentBelowToolbar();
        applyToolbarOverlay();
        // the action bar view
        setupActionBar();
        updateToolbarTitle();
        setupTitle();
        initViews();
        setupTopBanner();
    }

    private void onLeft() {
        restoreActionBar();
        setupExtras();
        onWirdsCleared();
        initListeners();
        prepareToolbar();
        onHidden();
    }

    protected void configureToolbar() {
    }

    protected void resetToolbar() {
    }

    protected void setupToolbar() {
    }

    protected void clearToolbarOverlay() {
    }

    protected void applyTransparentToolbar() {
    }

    protected void placeContentBelowToolbar() {
    }

    protected void applyToolbarOverlay() {
    }

    protected void setupActionBar() {
    }

    protected void updateToolbarTitle() {
    }

    protected void setupTitle() {
    }

    protected void initViews() {
    }

    protected void setupTopBanner() {
    }

    protected void restoreActionBar() {
    }

    protected void setupExtras() {
    }

    protected void onWirdsCleared() {
    }

    protected void initListeners() {
    }

    protected void prepareToolbar() {
    }

    protected void onHidden() {
    }

    /**
     * A plain screen of the drawer: its row selected, the toolbar opaque with the title on it and
     * the back button.
     */
    protected void showTitleBar(int title, int menuIndex) {
        HomeActivity activity = (HomeActivity) getActivity();
        activity.updateDrawerSelection(menuIndex);
        activity.setToolbarOverlay(false);
        TextView view = (TextView) LayoutInflater.from(activity).inflate(R.layout.create_khatmah_title, null, false);
        view.setText(title);
        activity.setActionBarCustomView(view, null, R.mipmap.menu_header_blue, true);
    }

    /**
     * The list views of the khatmah presenters call this when there is nothing to show.
     */
    public void showEmptyState() {
    }

    /**
     * The phone's auto-rotate setting changed: the screen follows it unless the app's own setting
     * locks the orientation.
     */
    protected void onRotationSettingChanged() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        boolean autoRotate = Settings.System.getInt(activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        activity.setRequestedOrientation(autoRotate && !AppSettings.getInstance().isLockOrientation()
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
}
