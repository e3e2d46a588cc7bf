/*
 * Supplies the index pager's fragments by position and passes the caller's titles, icons and page
 * count straight through. The titles and icon arrays must have at least count entries. Every
 * position from 2 up returns a new BookmarkFragment.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.BookmarkFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.QuranIndexSuraJuzFragment;
import com.garvitor.framework.android.ui.viewmodel.IconPagerAdapter;

/**
 * The index screen's pages: 0 the suras, 1 the quarters grouped by juz, 2 the bookmarks. Titles
 * and icons are given per page.
 */
public class IndexPagerAdapter extends BasePagerAdapter implements IconPagerAdapter {
    private final String[] titles;
    private final int count;
    private final int[] iconResIds;

    public IndexPagerAdapter(Context context, FragmentManager fm, String[] titles, int count, int[] iconResIds) {
        super(fm);
        this.titles = titles;
        this.count = count;
        this.iconResIds = iconResIds;
    }

    /**
     * Keeps every page alive, so swiping between the lists does not reload them.
     */
    public void attachViewPager(ViewPager viewPager) {
        // With count 3 the limit is 2, so both pages next to the one showing are kept.
        viewPager.setOffscreenPageLimit(count - 1);
    }

    @Override
    public Fragment getItem(int position) {
        // The second argument picks the list: 1 for the page at position 0, 0 for the page at
        // position 1.
        if (position == 0) {
            return QuranIndexSuraJuzFragment.newInstance(null, 1);
        } else if (position == 1) {
            return QuranIndexSuraJuzFragment.newInstance(null, 0);
        }
        return BookmarkFragment.newInstance();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getIconResId(int position) {
        return iconResIds[position];
    }
}
