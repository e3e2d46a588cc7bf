package com.talnerio.islamhouse.quran.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;

/**
 * Page coordinate ("ayah info") database ayahinfo_W.db: the boxes of each ayah on each line of a
 * page image. Opening a missing file throws.
 */
public class PageIndex {
    private final SQLiteDatabase database;

    public PageIndex(Context context, String path) {
        database = SQLiteDatabase.openDatabase(path, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    /**
     * Columns: glyph_id, line_number, sura_number, ayah_number, position, min_x, min_y, max_x,
     * max_y, in reading order.
     */
    public Cursor getPageCoordinatesCursor(int page) {
        return database.rawQuery("SELECT glyph_id, line_number, sura_number, ayah_number, position, "
                + "min_x, min_y, max_x, max_y FROM glyphs WHERE page_number=? ORDER BY glyph_id",
                new String[]{String.valueOf(page)});
    }

    /**
     * Box around all the text of the page, or null when the page has none.
     */
    public Rect getBounds(int page) {
        Cursor cursor = database.rawQuery("SELECT MIN(min_x), MIN(min_y), MAX(max_x), MAX(max_y) FROM glyphs "
                + "WHERE page_number=?", new String[]{String.valueOf(page)});
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return new Rect(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public void close() {
        database.close();
    }
}
