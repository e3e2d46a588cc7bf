/*
 * Builds one ImageView per adapter page inside a horizontal LinearLayout held by this scroll view,
 * and keeps one icon selected and scrolled to the centre. Call setViewPager first, since
 * notifyDataSetChanged and setCurrentItem read the pager. A rebuild reapplies the stored
 * selection. Selection changes through setCurrentItem, which taps and rebuilds call, and that
 * method moves the pager too.
 */
package com.garvitor.framework.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.garvitor.framework.android.ui.viewmodel.IconPagerAdapter;

/**
 * One icon per page of a ViewPager whose adapter is an {@link IconPagerAdapter}; the current
 * page's icon is selected and a tap on an icon shows its page.
 */
public class IconPageIndicator extends HorizontalScrollView {
    private final LinearLayout mIconsLayout;
    private ViewPager mViewPager;
    private int mSelectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mIconsLayout = new LinearLayout(context);
        mIconsLayout.setGravity(Gravity.CENTER);
        addView(mIconsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the icons from the adapter.
     */
    public void notifyDataSetChanged() {
        mIconsLayout.removeAllViews();
        // The cast requires the pager's adapter to implement IconPagerAdapter; any other adapter
        // fails here.
        IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int page = i;
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(page);
                }
            });
            mIconsLayout.addView(icon);
        }
        setCurrentItem(mSelectedIndex);
    }

    public void setCurrentItem(int item) {
        mSelectedIndex = item;
        // Skips the pager call when the pager already shows that page.
        if (mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        }
        for (int i = 0; i < mIconsLayout.getChildCount(); i++) {
            View child = mIconsLayout.getChildAt(i);
            child.setSelected(i == item);
            if (i == item) {
                // Centres the icon: with icon left 300, icon width 100 and view width 400, the
                // scroll x is 300 - 150 = 150, which leaves 150 on each side of the icon.
                smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
            }
        }
    }
}
