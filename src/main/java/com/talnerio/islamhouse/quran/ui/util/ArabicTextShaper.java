/*
 * Builds the rows of one sura off the main thread and returns them to the fragment callback on the
 * main thread. doInBackground first reads the sura's translations into a SparseArray keyed by ayah
 * number. It then walks the glyph rows of quran.ar.db, turns each row's comma-separated code
 * points into text with shapeArabic, and attaches the matching translation. Each database and
 * cursor is opened and closed within its own step, and a failure in either step is absorbed rather
 * than thrown.
 */
package com.talnerio.islamhouse.quran.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.database.QuranDatabase;
import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.IQuranFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one sura for the ayah list: a header row (ayah -1), then each ayah's glyphs (from
 * quran.ar.db) as text in its page font, with the translation of the given database when there is
 * one. The list goes to the fragment's onAyahsLoaded.
 */
public class ArabicTextShaper extends AsyncTask<Void, Void, List<Ayah>> {
    private final Context context;
    private final int sura;
    private final String translationDb;
    private final IQuranFragment callback;

    public ArabicTextShaper(FragmentActivity activity, int sura, int highlightAyah, String translationDb,
                            IQuranFragment callback) {
        // Only the application context is kept, so the running task does not hold a reference to
        // the activity.
        this.context = activity.getApplicationContext();
        this.sura = sura;
        this.translationDb = translationDb;
        this.callback = callback;
    }

    /**
     * "64337,64338," gives the characters of those code points; empty entries are skipped.
     */
    public static String shapeArabic(String codes) {
        StringBuilder text = new StringBuilder();
        // Splitting "64337,,64338" gives an empty middle entry, which the length check skips. An
        // entry that is not a number makes parseInt throw, and doInBackground catches that.
        for (String code : codes.split(",")) {
            if (code.trim().length() > 0) {
                text.appendCodePoint(Integer.parseInt(code.trim()));
            }
        }
        return text.toString();
    }

    @Override
    protected List<Ayah> doInBackground(Void... params) {
        ArrayList<Ayah> ayahs = new ArrayList<>();
        // The header row always comes first, at index 0, even when no glyph row is read.
        ayahs.add(new Ayah(sura, -1));
        // Translations are read before the glyph database is opened. Null means no row gets a
        // translation.
        SparseArray<String> translations = loadTranslations();
        QuranDatabase db = null;
        Cursor cursor = null;
        try {
            db = new QuranDatabase(context, "quran.ar.db");
            cursor = db.getSuraGlyphs(sura);
            while (cursor.moveToNext()) {
                // Columns used are 0 for the sura, 1 for the ayah, 4 for the font name and 5 for
                // the comma-separated glyph code points.
                Ayah ayah = new Ayah(cursor.getInt(0), cursor.getInt(1));
                ayah.setText(shapeArabic(cursor.getString(5)));
                ayah.setFontName(cursor.getString(4));
                if (translations != null) {
                    // SparseArray.get gives null for an ayah with no translation row, so that ayah
                    // keeps a null translation.
                    ayah.setTranslation(translations.get(ayah.getAyah()));
                }
                ayahs.add(ayah);
            }
        } catch (Exception e) {
            // the list keeps what was read
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return ayahs;
    }

    private SparseArray<String> loadTranslations() {
        if (translationDb == null) {
            return null;
        }
        SparseArray<String> texts = new SparseArray<>();
        QuranDatabase db = null;
        Cursor cursor = null;
        try {
            db = new QuranDatabase(context, translationDb);
            // The range runs from ayah 1 to the sura's last ayah according to PageLookup; for
            // example, a sura of 7 ayahs reads ayahs 1 to 7. Column 1 is the ayah number and
            // column 2 its text.
            cursor = db.getVerses(sura, 1, sura, PageLookup.getAyahCount(sura), "verses");
            while (cursor.moveToNext()) {
                texts.put(cursor.getInt(1), cursor.getString(2));
            }
        } catch (Exception e) {
            // Any failure discards the translations read so far, so the rows get no translation
            // rather than a partial set.
            return null;
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return texts;
    }

    @Override
    protected void onPostExecute(List<Ayah> ayahs) {
        // Runs on the main thread; the callback gets the list even when reading stopped early.
        callback.onAyahsLoaded(ayahs);
    }
}
