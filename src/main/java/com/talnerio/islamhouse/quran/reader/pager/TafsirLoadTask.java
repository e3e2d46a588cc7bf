/*
 * Fetches commentary text off the main thread and hands it to a view once it is done. Both public
 * constructors lead into one private constructor, which keeps only the application context, not
 * the caller's. doInBackground opens the database named by the saved choice, joins its rows, and
 * closes the cursor and the database on every path out of the try. onPostExecute writes the result
 * only when there is one, so a missing choice or a failed read leaves the view's old text in
 * place.
 */
package com.talnerio.islamhouse.quran.reader.pager;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.TextView;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.database.QuranDatabase;

/**
 * Reads the chosen translation or tafsir (R.array.translation_db at the stored index, table
 * verses(sura, ayah, text)) for one ayah or a range of ayahs and shows it in the text view. A
 * range gets each ayah's number before its text.
 */
public class TafsirLoadTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final TextView target;
    private final int fromSura;
    private final int fromAyah;
    private final int toSura;
    private final int toAyah;
    private final boolean range;

    public TafsirLoadTask(Context context, TextView target, int sura, int ayah) {
        // A single ayah is queried as a range whose two ends are the same ayah; range is false, so
        // the text gets no number prefix.
        this(context, target, sura, ayah, sura, ayah, false);
    }

    public TafsirLoadTask(Context context, TextView target, int fromSura, int fromAyah, int toSura, int toAyah) {
        this(context, target, fromSura, fromAyah, toSura, toAyah, true);
    }

    private TafsirLoadTask(Context context, TextView target, int fromSura, int fromAyah, int toSura,
                           int toAyah, boolean range) {
        this.context = context.getApplicationContext();
        this.target = target;
        this.fromSura = fromSura;
        this.fromAyah = fromAyah;
        this.toSura = toSura;
        this.toAyah = toAyah;
        this.range = range;
    }

    @Override
    protected String doInBackground(Void... params) {
        int index = AppSettings.getInstance().getDefaultMofasir();
        // With index -1 the task yields null, so onPostExecute leaves the view untouched.
        if (index == -1) {
            return null;
        }
        String name = context.getResources().getStringArray(R.array.translation_db)[index];
        QuranDatabase db = null;
        Cursor cursor = null;
        try {
            db = new QuranDatabase(context, name);
            cursor = db.getVerses(fromSura, fromAyah, toSura, toAyah, "verses");
            StringBuilder text = new StringBuilder();
            while (cursor.moveToNext()) {
                // The blank line goes only between ayahs, never before the first; for example,
                // ayahs 5 and 6 of a range give "(5) first text", a blank line, then "(6) second
                // text", with column 1 supplying the number.
                if (text.length() > 0) {
                    text.append("\n\n");
                }
                if (range) {
                    text.append('(').append(cursor.getInt(1)).append(") ");
                }
                text.append(cursor.getString(2));
            }
            return text.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
    }

    @Override
    protected void onPostExecute(String text) {
        if (text != null) {
            target.setText(text);
        }
    }
}
