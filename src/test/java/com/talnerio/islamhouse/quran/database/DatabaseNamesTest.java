package com.talnerio.islamhouse.quran.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.DataProvider;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahTime;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseNamesTest {
    private Context context;

    @Before
    public void copyStore() {
        context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().putString(R.string.pref_app_location, context.getFilesDir().getPath());
        assertTrue(DataProvider.getInstance().prepareDatabase(context, DatabaseNames.DEFAULT_DB_NAME));
    }

    private static Wird wird(int index, int first, int last) {
        Wird w = new Wird();
        w.setIndex(index);
        w.setFirstPage(first);
        w.setLastPage(last);
        w.setTimestamp(1000L * index);
        w.setSubtitle("verse " + index);
        return w;
    }

    @Test
    public void newKhatmahIsSavedWithItsWirdsAndTimesThenReplaced() {
        DatabaseNames store = new DatabaseNames(context);
        List<Khatamh> slots = store.loadKhatmahs();
        int[] paces = new int[slots.size()];
        for (int i = 0; i < paces.length; i++) paces[i] = slots.get(i).getPace();
        assertEquals("[1, 3, 4, 4, 4]", Arrays.toString(paces));
        assertNull(slots.get(0).getTimes());

        Khatamh k = new Khatamh(context);
        k.setPace(2);
        k.setTitle("Ramadan");
        k.setCurrentWirdId(60001);
        k.setWirds(new ArrayList<>(Arrays.asList(wird(60000, 1, 300), wird(60001, 301, 604))));
        k.setWirdCount(2);
        KhatmahTime time = new KhatmahTime();
        time.setTimeMillis(1700000000000L);
        time.setWirdIndex(1);
        time.setRequestCode(6001);
        k.setTimes(new KhatmahTime[]{time});
        k.setReminderTime(1700000000001L);
        store.loadKhatmah(k);
        assertEquals(6, k.getKhatmahId());

        Khatamh read = new DatabaseNames(context).loadKhatmahs().get(5);
        assertEquals("Ramadan", read.getTitle());
        assertEquals(2, read.getPace());
        assertEquals(1700000000001L, read.getReminderTime());
        assertEquals(301, read.getCurrentWird().getFirstPage());
        assertEquals("verse 60001", read.getWirds().get(1).getSubtitle());
        assertEquals(60000000L, read.getWirds().get(0).getTimestamp());
        assertEquals(1700000000000L, read.getTimes()[0].getTimeMillis());
        assertEquals(6001, read.getTimes()[0].getRequestCode());

        read.reset();
        store.loadKhatmah(read);
        List<Khatamh> after = store.loadKhatmahs();
        assertEquals(6, after.size());
        assertEquals(0, after.get(5).getWirds().size());
        assertNull(after.get(5).getTimes());
        assertEquals(-1, after.get(5).getCurrentWirdId());
    }
}
