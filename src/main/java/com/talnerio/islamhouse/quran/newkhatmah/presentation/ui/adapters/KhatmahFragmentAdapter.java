/*
 * Pager adapter that makes one page per Khatamh, with titles taken from a parallel array. getItem
 * picks the fragment by the khatmah's pace: 3 and 4 both give a CreateTopLayerFragment, and any
 * other pace gives a KhatmahDetails page built from that khatmah. The page count comes from the
 * constructor, not from the list, so the caller must keep count, titles and khatmahs in step.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.CreateTopLayerFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahDetails;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahsFragments;

import java.util.ArrayList;

public class KhatmahFragmentAdapter extends BasePagerAdapter {
    private CharSequence[] pageTitles;
    /**
     * Returned as-is by getCount; getItem and getPageTitle index khatmahs and pageTitles with
     * positions below it, so both must hold at least count entries or an index exception is
     * thrown.
     */
    private int count;
    private ArrayList<Khatamh> khatmahs = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();


    public KhatmahFragmentAdapter(KhatmahsFragments khatmahFragments, ArrayList<Khatamh> khatmahs, FragmentManager fm, CharSequence[] titles, int count) {
        super(fm);
        pageTitles = titles;
        this.count = count;
        for (int i = 0; i < this.khatmahs.size(); i++) {
            this.khatmahs.remove(i);
            notifyDataSetChanged();
        }
        // The caller's list is kept by reference, so later changes to it show up in getItem.
        this.khatmahs = khatmahs;
        khatmahFragments.getResources().getBoolean(R.bool.isGravityLeft);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Pace 3 or 4 gives a CreateTopLayerFragment created without arguments, so that page gets
        // no khatmah. A pace of 1, for example, falls through to KhatmahDetails.newInstance.
        if (khatmahs.get(position).getPace() == 3) {
            fragment = new CreateTopLayerFragment();

        } else if (khatmahs.get(position).getPace() == 4) {
            fragment = new CreateTopLayerFragment();

        } else {
            fragment = KhatmahDetails.newInstance(khatmahs.get(position));
        }
        fragments.add(fragment);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];

    }


}
