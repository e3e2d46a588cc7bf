package com.talnerio.islamhouse.quran.ui.widgets;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.talnerio.islamhouse.quran.AppSettings;

public class HidePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // Each page root must be a RelativeLayout, or this cast throws.
        RelativeLayout layout = (RelativeLayout) view;

        AppSettings settings = AppSettings.getInstance();
        boolean hideText = settings.isHideText();
        // Pages are made fully transparent while hide-text is on and opaque again once it is off.
        view.setAlpha(hideText ? 0 : 1);
    }
}
