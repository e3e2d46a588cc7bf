/*
 * Horizontally scrolling strip of tab titles kept in step with a ViewPager. setViewPager clears
 * the strip, installs its own page listener and builds one bold, all-caps TextView per adapter
 * page. Tapping a title sets the pager's current item, and every page selection runs select(),
 * which marks the matching title selected and redraws the strip. TabStrip then paints the bar
 * under that title in the colorizer's colour. setDistributeEvenly and setTextViewColorize must be
 * called before setViewPager, because the titles are built there. The colorizer must be set before
 * titles are drawn, and the page change listener before any page is selected.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles for a ViewPager, after the sliding tab strip of Android's samples (Apache
 * License 2.0): one title per page, a coloured bar under the selected one, and a tap on a title
 * selects its page. Title colours come from a colour state list, the selected title is in the
 * selected state.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the colour of the bar under the title at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * 16 dp of padding on every side of each title, and 12 sp title text.
     */
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * When true, the titles share the strip's width equally instead of each taking its own width;
     * it is read only in populateTabStrip.
     */
    private boolean distributeEvenly;
    /**
     * 0 leaves the TextView's default text colour.
     */
    private int textColorRes;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final TabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width when the titles are narrower, which
        // the equal split needs.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // Invalidating repaints the bar in the new colour at once.
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * @param colorRes a colour (state list) resource for the titles
     */
    public void setTextViewColorize(int colorRes) {
        this.textColorRes = colorRes;
    }

    /**
     * The listener is told of each page selected.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        // setOnPageChangeListener replaces whatever single listener the pager had before.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
                // Called without a null check, so a listener must be set before the first page
                // selection.
                pageChangeListener.onPageSelected(position);
            }
        });
        populateTabStrip();
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground, so the titles show touch feedback.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setAllCaps(true);
        // E.g. 32 px on each side at density 2.0.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final View.OnClickListener tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title's index equals its page because the titles are added in adapter order
                // and the strip holds nothing else.
                viewPager.setCurrentItem(tabStrip.indexOfChild(v));
            }
        };
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createDefaultTabView(getContext());
            if (distributeEvenly) {
                // Width 0 with weight 1 splits the width equally, e.g. three titles on 1080 px
                // take 360 px each.
                tabView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            if (textColorRes != 0) {
                // A colour state list, so a title changes colour when setSelected marks it.
                tabView.setTextColor(ContextCompat.getColorStateList(getContext(), textColorRes));
            }
            tabView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
        }
        // The pager does not report the page already showing, so the first selection is made here.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        // Stored for onDraw, which places the bar from it.
        tabStrip.selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(position == i);
        }
        tabStrip.invalidate();
    }

    /**
     * Holds the titles and draws the bar under the selected one.
     */
    private static class TabStrip extends LinearLayout {
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;

        private final int indicatorThickness;
        private final Paint paint = new Paint();
        private int selectedPosition;
        TabColorizer colorizer;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the bar is never painted.
            setWillNotDraw(false);
            // 3 dp in pixels, e.g. 9 px at density 3.0.
            indicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draws nothing while the position has no title, e.g. position 0 before any title is
            // added.
            if (selectedPosition < getChildCount()) {
                View selectedTitle = getChildAt(selectedPosition);
                paint.setColor(colorizer.getIndicatorColor(selectedPosition));
                // The bar runs from the title's left edge to its right edge across the bottom
                // indicatorThickness pixels of the strip.
                canvas.drawRect(selectedTitle.getLeft(), getHeight() - indicatorThickness, selectedTitle.getRight(), getHeight(), paint);
            }
        }
    }
}
