package com.talnerio.islamhouse.quran.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.DataProvider;
import com.talnerio.islamhouse.quran.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuranDataProviderTest {
    private Context context;

    @Before
    public void copyQuranText() {
        context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().putString(R.string.pref_app_location, context.getFilesDir().getPath());
        assertTrue(DataProvider.getInstance().prepareDatabase(context, "quran.ar.db"));
    }

    /** The hits as "sura:ayah", queried as SearchFragment's loader does. */
    private List<String> search(String words) {
        List<String> hits = new ArrayList<>();
        Cursor c = context.getContentResolver().query(QuranDataProvider.SEARCH_URI, null, null,
                new String[]{words}, null);
        while (c.moveToNext()) {
            hits.add(c.getInt(0) + ":" + c.getInt(1));
            assertTrue(c.getString(2).length() > 0);
        }
        c.close();
        return hits;
    }

    @Test
    public void searchFindsTheAyahsHoldingEveryWordInOrder() {
        // typed without diacritics; the text has them (سِجِّيلٖ) and a teh marbuta matches
        assertEquals(Arrays.asList("11:82", "15:74", "105:4"), search("سجيل"));
        assertEquals(Arrays.asList("11:82", "15:74", "105:4"), search(" حجارة  من سجيل "));
        assertEquals(Arrays.asList("112:2"), search("الصَّمَدُ"));
        assertEquals(new ArrayList<String>(), search("   "));
    }

    @Test
    public void versesOfASuraInOrder() {
        Cursor c = context.getContentResolver().query(QuranDataProvider.VERSES_URI, null, null,
                new String[]{"112"}, null);
        assertEquals(4, c.getCount());
        c.moveToLast();
        assertEquals(112, c.getInt(c.getColumnIndexOrThrow("sura")));
        assertEquals(4, c.getInt(2));
        c.close();
        c = context.getContentResolver().query(QuranDataProvider.CONTENT_URI, null, null, new String[]{"2"}, null);
        c.moveToFirst();
        // the first ayah of a sura starts with the basmalah, which QuranSuraFragment sets apart
        assertTrue(c.getString(3).startsWith(context.getString(R.string.basmallah) + " "));
        c.close();
    }
}
