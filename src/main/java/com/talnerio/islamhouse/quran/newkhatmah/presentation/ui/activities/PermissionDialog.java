/*
 * Shows a dialog-style screen asking for location access, notification delivery and drawing over
 * other apps, and closes itself once all three are granted. updatePermissionViews makes that
 * decision in one place: it finishes the activity when everything is granted, and otherwise shows
 * or hides each section. It runs on create, after each settings screen returns, after the location
 * request result and after either never-show toggle. The never-show flags live only in this
 * instance and can hide the notification and overlay sections; the location section cannot be
 * hidden this way. Back presses are ignored, so onClose is the way out.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talnerio.islamhouse.quran.R;

public class PermissionDialog extends FragmentActivity {
    /**
     * Request code for the overlay settings screen. onActivityResult refreshes the views for this
     * code and for the notification code 1 alike.
     */
    public static int overlayRequestCode = 1234;
    private boolean notificationNeverShow;
    private boolean overlayNeverShow;

    private void requestOverlayPermission(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, requestCode);
    }

    private void updatePermissionViews(){
        // The never-show flags are ignored here, so the screen closes only when all three are
        // actually granted.
        if (hasNotificationPermission() && hasLocationPermission() && canDrawOverlays()){
            finish();
            return;
        }

        if (hasLocationPermission()) findViewById(R.id.location_permission_layout).setVisibility(View.GONE);
        else findViewById(R.id.location_permission_layout).setVisibility(View.VISIBLE);

        if (hasNotificationPermission() || notificationNeverShow) findViewById(R.id.notification_permission_layout).setVisibility(View.GONE);
        else findViewById(R.id.notification_permission_layout).setVisibility(View.VISIBLE);

        if (canDrawOverlays() || overlayNeverShow) findViewById(R.id.overlay_permission_layout).setVisibility(View.GONE);
        else findViewById(R.id.overlay_permission_layout).setVisibility(View.VISIBLE);
    }

    private boolean hasLocationPermission() {
        // Both fine and coarse location must be granted; either one alone counts as missing.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasNotificationPermission(){
        // Checks whether notifications are enabled for the app rather than a runtime permission,
        // so turning them off in system settings brings the section back.
        return NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled();
    }

    private void requestLocationPermission() {
        requestPermissions(
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION},
                2);
    }

    public void OnLocationPermissionClick(View view) {
        requestLocationPermission();
    }

    public void OnNotificationPermissionClick(View view) {
        // Opens the app's system details page. When the user returns, onActivityResult rechecks
        // the state.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName()));
        startActivityForResult(intent, 1);
    }

    public boolean canDrawOverlays() {
        int windowType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Below API 23, drawing overlays needs no user grant, so the method returns true. From API
        // 27 on, the Settings answer is used as is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            return Settings.canDrawOverlays(this);
        } else if (Settings.canDrawOverlays(this)) {
            return true;
        } else {
            // Verify by adding and removing a test overlay view
            try {
                WindowManager mgr = (WindowManager) getSystemService(WINDOW_SERVICE);
                if (mgr == null)
                    return false;
                View viewToAdd = new View(this);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, windowType,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
                viewToAdd.setLayoutParams(params);
                mgr.addView(viewToAdd, params);
                mgr.removeView(viewToAdd);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updatePermissionViews();
    }

    @Override
    public void onBackPressed() {
        // Back does nothing here. onClose calls the parent back handling, which closes the screen.
        return;
    }


    public void onClose(View view) {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_layout);
        this.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.color.transparent));
        // Touching outside the window does not finish the activity, so only the screen's own
        // buttons close it.
        this.setFinishOnTouchOutside(false);
        // May finish at once if every permission is already granted.
        updatePermissionViews();
    }

    public void onNeverShowAgain(View view) {
        // The flag is flipped rather than set, so a second tap shows the section again.
        notificationNeverShow = !notificationNeverShow;
        updatePermissionViews();
    }

    public void onOverlayNeverShowAgain(View view) {
        overlayNeverShow = !overlayNeverShow;
        updatePermissionViews();
    }

    public void onOverlayPermissionNeededClick(View view) {
        requestOverlayPermission(overlayRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request uses code 2.
        if (requestCode == 2) {
            updatePermissionViews();
        }
    }
}
