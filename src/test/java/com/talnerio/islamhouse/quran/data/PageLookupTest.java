/*
 * Checks the static page lookup against fixed points of a 604-page layout. It covers which page
 * holds a given sura and ayah, which sura and ayah range a page spans, how ayahs are numbered
 * across the whole text, and where juz and quarter divisions fall. Each assertion is an
 * independent probe with no shared state.
 */
package com.talnerio.islamhouse.quran.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageLookupTest {

    @Test
    public void pagesAtSuraBoundaries() {
        assertEquals(1, PageLookup.getPageForSuraAyah(1, 7));
        assertEquals(2, PageLookup.getPageForSuraAyah(2, 0)); // ayah 0: start of the sura
        assertEquals(2, PageLookup.getPageForSuraAyah(2, 5));
        // Ayah 5 of sura 2 is still on page 2 and ayah 6 is on page 3, so a page break inside sura
        // 2 falls between them.
        assertEquals(3, PageLookup.getPageForSuraAyah(2, 6));
        assertEquals(50, PageLookup.getPageForSuraAyah(3, 1));
        assertEquals(604, PageLookup.getPageForSuraAyah(114, 6));
        // Bounds come back as {first sura, first ayah, last sura, last ayah}, so page 1 holds only
        // sura 1, ayahs 1 to 7.
        assertArrayEquals(new Integer[]{1, 1, 1, 7}, PageLookup.getPageBounds(1));
        assertArrayEquals(new Integer[]{2, 283, 2, 286}, PageLookup.getPageBounds(49));
        assertArrayEquals(new Integer[]{112, 1, 114, 6}, PageLookup.getPageBounds(604));
        assertEquals(112, PageLookup.getSuraForPage(604));
        // Ayah ids count from 1 across the whole text, so the last ayah is 6236. Sura 2 ayah 1 is
        // 8 because sura 1 uses ids 1 to 7.
        assertEquals(6236, PageLookup.getAyahId(114, 6));
        assertEquals(8, PageLookup.getAyahId(2, 1));
    }

    @Test
    public void juzAndQuarterBoundaries() {
        // The argument is one less than the juz number: 1 gives page 22, and page 22 is reported
        // as juz 2 below.
        assertEquals(22, PageLookup.getJuzStartPage(1));
        assertEquals(1, PageLookup.getJuzForPage(21));
        assertEquals(2, PageLookup.getJuzForPage(22));
        // juz 4 starts inside page 62 (3:93); the page counts as juz 4
        assertEquals(62, PageLookup.getJuzStartPage(3));
        assertEquals(4, PageLookup.getJuzForPage(62));
        assertEquals(30, PageLookup.getJuzForPage(604));
        KhatmahPlan quarter = PageLookup.getQuarter(9); // second quarter of hizb 3, juz 2
        assertEquals(2, quarter.getPageCount());
        assertEquals(158, quarter.getAyahCount());
        assertEquals(24, quarter.getSurahNumber());
        assertEquals(2, quarter.getJuzNumber());
        assertEquals(1, quarter.getStartIndex());
        assertEquals(3, quarter.getEndIndex());
    }
}
