/*
 * Builds the rows of one page off the main thread, then hands them to the TranslationView and
 * optionally highlights one ayah on the main thread. The page's four bounds from PageLookup serve
 * as the range for both queries. The Arabic rows are read first and indexed by "sura:ayah", and
 * the translation rows are then matched to them by that key. The Arabic database is closed before
 * the translation database opens, so at most one is open at a time.
 */
package com.talnerio.islamhouse.quran.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.database.QuranDatabase;
import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.ui.widgets.TranslationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the ayahs of one page, Arabic text (quran.ar.db) and translation (the given database,
 * table verses), into a TranslationView. A positive highlight id (a PageLookup ayah id) is
 * highlighted once the rows are built.
 */
public class TranslationLoader extends AsyncTask<Void, Void, List<Ayah>> {
    private final Context context;
    private final int page;
    private final int highlightAyahId;
    private final String translationDb;
    private final TranslationView target;

    public TranslationLoader(Context context, int page, int highlightAyahId, String translationDb,
                             TranslationView target) {
        // The application context is kept instead of the caller's, so the task does not hold on to
        // an activity.
        this.context = context.getApplicationContext();
        this.page = page;
        this.highlightAyahId = highlightAyahId;
        this.translationDb = translationDb;
        this.target = target;
    }

    @Override
    protected List<Ayah> doInBackground(Void... params) {
        Integer[] bounds = PageLookup.getPageBounds(page);
        // translation_db and translation_direction are read as parallel arrays: the database's
        // position in the first picks its direction in the second. A name that is not listed gives
        // -1 and counts as not right-to-left.
        int index = Arrays.asList(context.getResources().getStringArray(R.array.translation_db)).indexOf(translationDb);
        boolean arabicTranslation = index != -1
                && "rtl".equals(context.getResources().getStringArray(R.array.translation_direction)[index]);

        List<Ayah> ayahs = new ArrayList<>();
        Map<String, Ayah> byKey = new HashMap<>();
        QuranDatabase db = null;
        Cursor cursor = null;
        try {
            db = new QuranDatabase(context, "quran.ar.db");
            cursor = db.getVerses(bounds[0], bounds[1], bounds[2], bounds[3], QuranDatabase.TEXT_TABLE);
            while (cursor.moveToNext()) {
                Ayah ayah = new Ayah(cursor.getInt(0), cursor.getInt(1));
                ayah.setArabicText(cursor.getString(2));
                // Every row carries the same flag, taken once from the translation's direction.
                ayah.setTranslationArabic(arabicTranslation);
                ayahs.add(ayah);
                // The key has the form "sura:ayah", for example "2:255", and must match the key
                // built from the translation rows below.
                byKey.put(ayah.getSura() + ":" + ayah.getAyah(), ayah);
            }
            cursor.close();
            // Nulling the handles after closing keeps the finally block from closing them a second
            // time.
            cursor = null;
            db.close();
            db = null;
            db = new QuranDatabase(context, translationDb);
            cursor = db.getVerses(bounds[0], bounds[1], bounds[2], bounds[3], "verses");
            while (cursor.moveToNext()) {
                // Translation rows with no Arabic row on this page are skipped, and Arabic rows
                // with no translation row keep none.
                Ayah ayah = byKey.get(cursor.getInt(0) + ":" + cursor.getInt(1));
                if (ayah != null) {
                    ayah.setTranslation(cursor.getString(2));
                }
            }
        } catch (Exception e) {
            // rows read so far are kept
        } finally {
            // If opening or reading the translation database fails, the Arabic rows already built
            // are still returned, without translations.
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return ayahs;
    }

    @Override
    protected void onPostExecute(List<Ayah> ayahs) {
        target.setAyahs(ayahs);
        // Zero or a negative id means no highlight. The highlight runs after setAyahs so that the
        // rows it targets already exist.
        if (highlightAyahId > 0) {
            target.highlightAyah(highlightAyahId);
        }
    }
}
