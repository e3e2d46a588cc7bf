package com.talnerio.islamhouse.quran.reader.pager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.IQuranFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.PagerFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.QuranPageFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.TabletFragment;

/**
 * The reader's pages, in reverse page order. List mode has one item, the sura list; the two-page
 * layout has 302 items, item i holding pages (302 - i) * 2 - 1 and (302 - i) * 2; the single
 * layout has 604 items, item i holding page 604 - i.
 */
public class QuranPagerAdapter extends FragmentStatePagerAdapter {
    private final boolean dualPages;
    private final boolean perPageMode;
    private final int sura;
    private final int ayah;
    private boolean translationPages;
    private PagerFragment pageListener;
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    @SuppressWarnings("deprecation")
    public QuranPagerAdapter(FragmentManager fm, PagerFragment host, boolean dualPages,
                             boolean perPageMode, int sura, int ayah) {
        super(fm);
        this.pageListener = host;
        this.dualPages = dualPages;
        this.perPageMode = perPageMode;
        this.sura = sura;
        this.ayah = ayah;
    }

    public void setPageListener(PagerFragment listener) {
        pageListener = listener;
    }

    public void enableTranslationPages() {
        setTranslationPages(true);
    }

    public void disableTranslationPages() {
        setTranslationPages(false);
    }

    private void setTranslationPages(boolean enabled) {
        if (translationPages != enabled) {
            translationPages = enabled;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        if (perPageMode) {
            return 1;
        }
        return dualPages ? 302 : 604;
    }

    @Override
    public Fragment getItem(int position) {
        if (perPageMode) {
            return IQuranFragment.newInstance(sura, ayah);
        }
        if (dualPages) {
            return TabletFragment.newInstance((302 - position) * 2, translationPages ? 2 : 1);
        }
        return QuranPageFragment.newInstance(null, 604 - position);
    }

    /**
     * Every page is rebuilt on a change, so pages restored from another layout or mode go away.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        if (object instanceof QuranPageFragment) {
            ((QuranPageFragment) object).cleanupPage();
        } else if (object instanceof TabletFragment) {
            ((TabletFragment) object).releasePages();
        }
        super.destroyItem(container, position, object);
    }

    /**
     * The page fragment now at the position, or null when the pager holds none there.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
