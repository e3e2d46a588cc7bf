/*
 * Toolbar with only the (Context, AttributeSet) constructor, so it can be inflated from layout XML
 * but not built in code with a Context alone.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The app bar of HomeActivity.
 */
public class MyToolbar extends Toolbar {

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
