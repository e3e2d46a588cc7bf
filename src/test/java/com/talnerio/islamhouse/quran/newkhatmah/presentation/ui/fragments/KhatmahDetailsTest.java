package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KhatmahDetailsTest {

    /** Khatmah 12 with twelve wirds of ten pages each, ids as CreateKhatmah makes them. */
    private static Khatamh plan() {
        Khatamh k = new Khatamh();
        k.setKhatmahId(12);
        List<Wird> wirds = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            Wird w = new Wird();
            w.setIndex(Integer.parseInt("12000" + i));
            w.setFirstPage(i * 10 + 1);
            w.setLastPage(i * 10 + 10);
            wirds.add(w);
        }
        k.setWirds(wirds);
        k.setWirdCount(12);
        k.setCurrentWirdId(wirds.get(0).getIndex());
        return k;
    }

    /**
     * Reading on into a later wird makes it current (as the reader does when a wird is done past
     * its end), "wird done" moves to the next one, and past the last the khatmah is finished.
     */
    @Test
    public void currentWirdFollowsThePagesRead() {
        Khatamh k = plan();
        assertEquals(1, k.getCurrentWird().getFirstPage());
        KhatmahDetails.seekWirdForPage(k, 105);
        assertEquals(10, k.findCurrentWirdIndex());
        assertEquals(101, k.getCurrentWird().getFirstPage());
        assertEquals(101, k.getVersion());
        KhatmahDetails.advanceWird(k);
        assertEquals(111, k.getCurrentWird().getFirstPage());
        assertEquals(111, k.getVersion());
        KhatmahDetails.advanceWird(k);
        assertNull(k.getCurrentWird());
        assertEquals(-1, k.getCurrentWirdId());
        assertEquals(1, k.getVersion());

        // a page no later wird holds finishes the khatmah as well
        k = plan();
        KhatmahDetails.seekWirdForPage(k, 5);
        assertNull(k.getCurrentWird());
    }
}
