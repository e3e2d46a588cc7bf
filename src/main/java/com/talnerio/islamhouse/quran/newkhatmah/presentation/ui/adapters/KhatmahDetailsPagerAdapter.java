/*
 * Supplies the two statistic pages of a khatmah's details screen to a ViewPager. Position 0 builds
 * a DrawingStatisticFragment, and any other position builds a TextStatisticFragment from the same
 * Khatamh. As an IconPagerAdapter, it asks the owning KhatmahDetails fragment which page is
 * current so that page's indicator is drawn highlighted.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.DrawingStatisticFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahDetails;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.TextStatisticFragment;
import com.garvitor.framework.android.ui.viewmodel.IconPagerAdapter;

public class KhatmahDetailsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements IconPagerAdapter {
    private final KhatmahDetails details;
    private Khatamh khatmah;

    public KhatmahDetailsPagerAdapter(FragmentManager fm, KhatmahDetails details, Khatamh khatmah) {
        super(fm);
        this.details = details;
        this.khatmah = khatmah;
    }

    @Override
    public int getCount() {
        // Fixed at two; getItem only tells position 0 apart, so raising this would repeat the text
        // statistics page.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return DrawingStatisticFragment.newInstance(khatmah);
        }
        return TextStatisticFragment.newInstance(khatmah);
    }


    @Override
    public int getIconResId(int index) {
        // The index equal to the current page gets blue_circle and every other index gets circle;
        // with page 1 current, index 0 gives circle and index 1 gives blue_circle.
        return details.currentPageIndex() == index ? R.drawable.blue_circle : R.drawable.circle;
    }
}
