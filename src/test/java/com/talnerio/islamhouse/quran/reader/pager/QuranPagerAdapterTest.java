/*
 * Checks how the reader pager adapter maps positions to pages, with positions running backwards so
 * position 0 holds page 604. In single mode each position holds one page. In dual mode each holds
 * a pair whose argument mode switches from 1 to 2 once translation pages are enabled. In list mode
 * one ayah-list fragment is the only item, for sura 2.
 */
package com.talnerio.islamhouse.quran.reader.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.IQuranFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.QuranPageFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.TabletFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuranPagerAdapterTest {

    /**
     * Each page fragment carries its page in the "pageNumber" argument.
     */
    private static int page(Fragment fragment) {
        return fragment.getArguments().getInt("pageNumber");
    }

    @Test
    public void pagerPositionsRunInReversePageOrder() {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get()
                .getSupportFragmentManager();

        // Single mode: position i shows page 604 - i, e.g. position 10 gives 594 and 603 gives
        // page 1.
        QuranPagerAdapter single = new QuranPagerAdapter(fm, null, false, false, 2, 255);
        assertEquals(604, single.getCount());
        assertTrue(single.getItem(0) instanceof QuranPageFragment);
        assertEquals(604, page(single.getItem(0)));
        assertEquals(1, page(single.getItem(603)));
        assertEquals(594, page(single.getItem(10)));

        // two pages per item: item i shows pages (302 - i) * 2 - 1 (right) and (302 - i) * 2
        QuranPagerAdapter dual = new QuranPagerAdapter(fm, null, true, false, 2, 255);
        // Item 301 stores page (302 - 301) * 2 = 2, and item 0 stores page 604.
        assertEquals(302, dual.getCount());
        Fragment first = dual.getItem(301);
        assertTrue(first instanceof TabletFragment);
        assertEquals(2, page(first));
        assertEquals(1, first.getArguments().getInt("mode"));
        assertEquals(604, page(dual.getItem(0)));
        dual.enableTranslationPages();
        // Switching to translation pages changes mode from 1 to 2 for items made afterwards.
        assertEquals(2, dual.getItem(150).getArguments().getInt("mode"));

        // list mode: the sura's ayah list is the only item
        QuranPagerAdapter list = new QuranPagerAdapter(fm, null, true, true, 2, 255);
        assertEquals(1, list.getCount());
        assertTrue(list.getItem(0) instanceof IQuranFragment);
        assertEquals(2, list.getItem(0).getArguments().getInt("suraNumber"));
    }
}
