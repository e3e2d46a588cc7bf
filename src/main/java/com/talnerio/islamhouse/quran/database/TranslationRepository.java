/*
 * Stores which translations are downloaded and lists those whose files still exist on the device.
 * One SQLiteOpenHelper is shared by all instances through a static field. Each instance opens its
 * own writable handle lazily on first use. saveTranslations writes a batch in a single
 * transaction, and getTranslations and getTranslationsById read it back, the latter keyed by
 * translation id.
 */
package com.talnerio.islamhouse.quran.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.talnerio.islamhouse.quran.model.Translation;
import com.talnerio.islamhouse.quran.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class TranslationRepository {

    private Context context;
    private SQLiteDatabase database;
    private static TranslationDbHelper helper;

    public static synchronized void initHelper(Context context) {
        if (helper == null) {
            helper = new TranslationDbHelper(context);
        }
    }

    public TranslationRepository(Context context) {
        // The static helper is built from this context, so it holds the application context rather
        // than the caller's own context.
        this.context = context.getApplicationContext();
        initHelper(this.context);
    }

    public void release() {
    }

    public void openDatabase() {
        if (database == null) {
            if (helper != null) {
                database = helper.getWritableDatabase();
            }
        }
    }

    public boolean saveTranslations(List<Translation> translations) {
        if (database == null) {
            openDatabase();
            if (database == null){
                return false;
            }
        }
        boolean success = true;
        // Rows marked downloaded are inserted or replaced by their primary key id, and the rest
        // are deleted by id. An empty list commits nothing and returns true.
        database.beginTransaction();
        try {
            for(Translation t : translations) {
                if (t.downloaded) {
                    ContentValues values = new ContentValues();
                    values.put("id", t.id);
                    values.put("name", t.name);
                    values.put("translator", t.translator);
                    values.put("filename", t.filename);
                    values.put("url", t.url);
                    values.put("version", t.version);
                    database.replace("translations", null, values);
                } else {
                    database.delete("translations", "id = " + t.id, null);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            success = false;
        }
        // If setTransactionSuccessful was not reached, endTransaction rolls back every change in
        // the batch. A failure therefore leaves the table as it was and returns false.
        database.endTransaction();
        return success;
    }

    public List<Translation> getTranslations() {
        List<Translation> list = null;
        if (database == null) {
            openDatabase();
            if (database == null){
                return null;
            }
        }
        // A null projection selects all columns in table order, so indices 0 to 5 map to id, name,
        // translator, filename, url and version.
        Cursor cursor = database.query("translations", null, null, null, null, null, "id ASC");
        if (cursor != null) {
            list = new ArrayList<Translation>();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String name = cursor.getString(1);
                String translator = cursor.getString(2);
                String fileName = cursor.getString(3);
                String url = cursor.getString(4);
                int version = cursor.getInt(5);
                // Rows whose file is missing are left out of the result but stay in the table.
                if (FileUtils.translationExists(context, fileName)) {
                    Translation t = new Translation(id, name, translator, -1, fileName, url, true);
                    t.version = version;
                    list.add(t);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns null when getTranslations does; ids cannot repeat because id is the table's primary
     * key.
     */
    public SparseArray<Translation> getTranslationsById() {
        List<Translation> list = getTranslations();
        SparseArray<Translation> array = null;
        if (list != null) {
            array = new SparseArray<Translation>();
            for (Translation translation : list) {
                array.put(translation.id, translation);
            }
        }
        return array;
    }


}
