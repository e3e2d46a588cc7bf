/*
 * Builds the about screen from its layout, writes the installed package's version name into the
 * version line, and makes the other-apps button open OtherAppsActivity. The base class calls
 * setupActionBar when the screen is shown, and here it marks the about row in the drawer and shows
 * the title bar.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.OtherAppsActivity;

/**
 * About screen: the app's name, its version and a short text, with a button to the other apps.
 */
public class AboutFragment extends AbstractFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // Starts empty so that a failed lookup still formats the version line, with nothing in
        // place of the version.
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure only logs the trace, and the screen is built as usual.
            e.printStackTrace();
        }
        ((TextView) view.findViewById(R.id.txt_about_version)).setText(getString(R.string.about_version, version));
        view.findViewById(R.id.btn_other_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OtherAppsActivity.class));
            }
        });
        return view;
    }

    @Override
    protected void setupActionBar() {
        showTitleBar(R.string.about, MainMenu.ABOUT_INDEX);
    }
}
