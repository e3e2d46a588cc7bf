/*
 * Builds a small translation database, named by entry 1 of the translation_db array, in the app's
 * database directory. TafsirLoadTask is then run over single ayahs and ayah ranges, and the text
 * it writes into a TextView is checked. Empty output means no translation is chosen. A range
 * output puts the ayah number in parentheses before each ayah, with a blank line between ayahs.
 */
package com.talnerio.islamhouse.quran.reader.pager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TafsirLoadTaskTest {

    private String load(Context context, TafsirLoadTask task, TextView view) throws Exception {
        // get() waits for the background work; idling the main looper then runs the step that sets
        // the view's text.
        task.execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        return view.getText().toString();
    }

    @Test
    public void pageRangeReadsTheChosenTranslationAcrossSuras() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The app location is stored before the database directory is asked for on the following
        // lines.
        AppSettings.getInstance().putString(R.string.pref_app_location, context.getFilesDir().getPath());
        String name = context.getResources().getStringArray(R.array.translation_db)[1];
        new File(FileUtils.getDatabaseDir(context)).mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(FileUtils.getDatabaseDir(context), name), null);
        db.execSQL("CREATE TABLE verses(sura INTEGER, ayah INTEGER, text TEXT)");
        // Rows cross from the end of sura 1 into sura 2; each text is "t<sura>.<ayah>", e.g. 1:6
        // gives "t1.6".
        int[][] rows = {{1, 5}, {1, 6}, {1, 7}, {2, 1}, {2, 2}, {2, 3}};
        for (int[] row : rows) {
            db.execSQL("INSERT INTO verses VALUES(?, ?, ?)", new Object[]{row[0], row[1], "t" + row[0] + "." + row[1]});
        }
        db.close();
        TextView view = new TextView(context);

        // With the translation set to -1, the task writes empty text even though the database
        // exists.
        AppSettings.getInstance().setDefaultMofasir(-1);
        assertEquals("", load(context, new TafsirLoadTask(context, view, 1, 6), view));

        AppSettings.getInstance().setDefaultMofasir(1);
        // Range 1:6 to 2:2 reads across the sura boundary; a single ayah, as in the next check,
        // has no number prefix.
        assertEquals("(6) t1.6\n\n(7) t1.7\n\n(1) t2.1\n\n(2) t2.2",
                load(context, new TafsirLoadTask(context, view, 1, 6, 2, 2), view));
        assertEquals("t2.3", load(context, new TafsirLoadTask(context, view, 2, 3), view));
    }
}
