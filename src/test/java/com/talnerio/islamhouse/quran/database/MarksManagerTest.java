package com.talnerio.islamhouse.quran.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.DataProvider;
import com.talnerio.islamhouse.quran.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarksManagerTest {

    @Test
    public void bookmarkIsAddedListedAndRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.getInstance().putString(R.string.pref_app_location, context.getFilesDir().getPath());
        assertTrue(DataProvider.getInstance().prepareDatabase(context, DatabaseNames.DEFAULT_DB_NAME));
        MarksManager marks = new MarksManager(context);
        assertTrue(marks.getBookmarks().isEmpty());

        // VerseActionsDialog passes ayah, sura
        assertTrue(marks.addBookmark(255, 2));
        long id = marks.addMark(1, 1, 1);
        assertEquals(id, marks.addMark(1, 1, 1)); // an ayah is marked once
        assertTrue(marks.isBookmarked(255, 2));
        assertTrue(marks.isPageMarked(42));
        assertFalse(marks.isPageMarked(43));

        List<Bookmark> list = marks.getBookmarks();
        assertEquals(2, list.size());
        assertEquals(1, list.get(0).sura);
        assertEquals(255, list.get(1).ayah);
        assertEquals(42, list.get(1).page);

        assertTrue(marks.removeBookmark(255, 2));
        assertFalse(marks.isBookmarked(255, 2));
        assertTrue(marks.deleteMark((int) id));
        assertTrue(marks.getBookmarks().isEmpty());
        marks.close();
    }
}
