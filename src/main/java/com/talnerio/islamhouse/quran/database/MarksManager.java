/*
 * Stores ayah bookmarks in the marks table, keeping the sura, the ayah and the page that holds it.
 * The handle is opened lazily by db() through DatabaseNames.open and reused until close() drops
 * it; any later call reopens it. addBookmark looks up the page with PageLookup and goes through
 * addMark, which first asks findMark for an existing row, so bookmarking an ayah twice returns the
 * old id instead of inserting. The public bookmark methods take (ayah, sura), while addMark and
 * findMark take (sura, ayah).
 */
package com.talnerio.islamhouse.quran.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talnerio.islamhouse.quran.data.PageLookup;

import java.util.ArrayList;

/**
 * Bookmarks (table marks of the khatmah store), one per ayah. The database stays open until
 * close().
 */
public class MarksManager {
    /**
     * Held as the application context, so the manager keeps no reference to the caller's activity.
     */
    private final Context context;
    /**
     * Null until the first db() call, and null again after close().
     */
    private SQLiteDatabase database;

    public MarksManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized with close(), so lazily opening the handle and closing it do not interleave.
     */
    private synchronized SQLiteDatabase db() {
        if (database == null) {
            database = DatabaseNames.open(context);
        }
        return database;
    }

    /**
     * Bookmarks the ayah; returns the bookmark's id, the existing one when the ayah already has
     * one, or -1 on failure.
     */
    public long addMark(int sura, int ayah, int page) {
        long id = findMark(sura, ayah);
        if (id != -1) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put("sura", sura);
        values.put("ayah", ayah);
        values.put("page", page);
        // SQLiteDatabase.insert returns the new row id, or -1 on error, which is the -1 callers
        // check for.
        return db().insert("marks", null, values);
    }

    /**
     * Returns the id of the first row for sura:ayah, or -1 when there is none; finally closes the
     * cursor even if reading it throws.
     */
    private long findMark(int sura, int ayah) {
        Cursor c = db().rawQuery("SELECT id FROM marks WHERE sura=? AND ayah=?",
                new String[]{String.valueOf(sura), String.valueOf(ayah)});
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    public boolean isBookmarked(int ayah, int sura) {
        return findMark(sura, ayah) != -1;
    }

    /**
     * Also true when the ayah was already bookmarked, because addMark then returns the existing
     * id.
     */
    public boolean addBookmark(int ayah, int sura) {
        return addMark(sura, ayah, PageLookup.getPageForSuraAyah(sura, ayah)) != -1;
    }

    public boolean removeBookmark(int ayah, int sura) {
        return db().delete("marks", "sura=? AND ayah=?",
                new String[]{String.valueOf(sura), String.valueOf(ayah)}) > 0;
    }

    /**
     * LIMIT 1 because only whether any bookmark sits on the page matters.
     */
    public boolean isPageMarked(int page) {
        Cursor c = db().rawQuery("SELECT id FROM marks WHERE page=? LIMIT 1", new String[]{String.valueOf(page)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public boolean deleteMark(int id) {
        return db().delete("marks", "id=?", new String[]{String.valueOf(id)}) > 0;
    }

    public void deleteAllMarks() {
        db().delete("marks", null, null);
    }

    /**
     * All bookmarks in Quran order.
     */
    public ArrayList<Bookmark> getBookmarks() {
        ArrayList<Bookmark> bookmarks = new ArrayList<>();
        // Sorting by sura and then ayah gives Quran order, e.g. 2:255 before 2:286 before 3:1.
        Cursor c = db().rawQuery("SELECT id, sura, ayah, page FROM marks ORDER BY sura, ayah", null);
        while (c.moveToNext()) {
            Bookmark b = new Bookmark();
            b.id = c.getInt(0);
            b.sura = c.getInt(1);
            b.ayah = c.getInt(2);
            b.page = c.getInt(3);
            bookmarks.add(b);
        }
        c.close();
        return bookmarks;
    }

    /**
     * Does nothing when the database is already closed; the next db() call opens it again.
     */
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
