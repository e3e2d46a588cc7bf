/*
 * A ViewPager whose swipe paging an app setting can turn off. The setting is read once, when the
 * view is created.
 */
package com.talnerio.islamhouse.quran.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.talnerio.islamhouse.quran.AppSettings;

public class MViewPager extends ViewPager {
    private boolean pagingDisabled = AppSettings.getInstance().isPagingDisabled();

    public MViewPager(Context context) {
        super(context);
    }

    public MViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // With paging off, both methods return false, so the pager neither intercepts nor consumes
        // swipes.
        return (!pagingDisabled) && super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return (!pagingDisabled) && super.onTouchEvent(ev);
    }
}
