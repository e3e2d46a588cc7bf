package com.talnerio.islamhouse.quran.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talnerio.islamhouse.quran.util.FileUtils;

import java.io.File;

/**
 * Read access to a Quran text database (quran.ar.db) in the database folder. Its text table holds
 * sura, ayah, text (the first ayah of a sura after the basmalah), search_text (the ayah without
 * diacritics, see normalize) and search_text_alif (the same with its small alif and yeh read as letters,
 * as the common spelling writes them).
 */
public class QuranDatabase {
    public static final String TEXT_TABLE = "arabic_text";
    private static final String RANGE = " WHERE (sura > ? OR (sura = ? AND ayah >= ?))"
            + " AND (sura < ? OR (sura = ? AND ayah <= ?)) ORDER BY sura, ayah";

    private final SQLiteDatabase database;

    public QuranDatabase(Context context, String dbName) throws SQLException {
        database = SQLiteDatabase.openDatabase(FileUtils.getDatabaseDir(context) + File.separator + dbName, null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    public int getVersion() {
        return database.getVersion();
    }

    /**
     * Columns sura, ayah, text of the ayahs from startSura:startAyah to endSura:endAyah.
     */
    public Cursor getVerses(int startSura, int startAyah, int endSura, int endAyah, String table) {
        return database.rawQuery("SELECT sura, ayah, text FROM " + table + RANGE, new String[]{
                String.valueOf(startSura), String.valueOf(startSura), String.valueOf(startAyah),
                String.valueOf(endSura), String.valueOf(endSura), String.valueOf(endAyah)});
    }

    /**
     * The glyphs of one sura's ayahs in order, in the columns of GlyphQueries.selectSql.
     */
    public Cursor getSuraGlyphs(int sura) {
        return database.rawQuery(GlyphQueries.selectSql + "gAyah.sura_number = ?" + GlyphQueries.groupBySql,
                new String[]{String.valueOf(sura)});
    }

    /**
     * Columns _id, sura, ayah, text of one sura's ayahs in order.
     */
    public Cursor getSura(String sura) {
        return database.rawQuery("SELECT rowid AS _id, sura, ayah, text FROM " + TEXT_TABLE
                + " WHERE sura = ? ORDER BY ayah", new String[]{sura});
    }

    /**
     * Columns sura, ayah, text of the ayahs holding every word of the query in either search text, in
     * Quran order. A query without words finds nothing.
     */
    public Cursor search(String query) {
        String[] words = normalize(query == null ? "" : query).split(" ");
        StringBuilder sql = new StringBuilder("SELECT sura, ayah, text FROM " + TEXT_TABLE + " WHERE ");
        String[] args = new String[2 * words.length];
        for (int i = 0; i < words.length; i++) {
            sql.append(i == 0 ? "" : " AND ").append("(search_text LIKE ? OR search_text_alif LIKE ?)");
            args[2 * i] = args[2 * i + 1] = "%" + words[i] + "%";
        }
        if (words[0].isEmpty()) {
            sql.append(" AND 0");
        }
        return database.rawQuery(sql.append(" ORDER BY sura, ayah").toString(), args);
    }

    /**
     * Drops Arabic diacritics, Quranic marks and tatweel, writes the alef forms as a plain alef, alef
     * maqsura as yeh and teh marbuta as heh, and collapses spaces (as scripts/data/make_assets.py
     * does for search_text).
     */
    public static String normalize(String text) {
        StringBuilder b = new StringBuilder();
        for (char c : text.trim().toCharArray()) {
            if ((c >= '\u0610' && c <= '\u061A') || c == '\u0640' || (c >= '\u064B' && c <= '\u065F')
                    || c == '\u0670' || (c >= '\u06D6' && c <= '\u06ED')) {
                continue;
            }
            if (c == '\u0671' || c == '\u0623' || c == '\u0625' || c == '\u0622') {
                c = '\u0627';
            } else if (c == '\u0649') {
                c = '\u064A';
            } else if (c == '\u0629') {
                c = '\u0647';
            } else if (Character.isWhitespace(c)) {
                if (b.length() == 0 || b.charAt(b.length() - 1) == ' ') {
                    continue;
                }
                c = ' ';
            }
            b.append(c);
        }
        return b.toString().trim();
    }

    public void close() {
        database.close();
    }
}
