/*
 * Read-only content provider over the Quran text. query routes the URI through the matcher to
 * QuranDatabase.getSura or search and ignores the projection, selection and sort order. The
 * database is opened lazily on the first query. Insert, update and delete always throw.
 */
package com.talnerio.islamhouse.quran.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talnerio.islamhouse.quran.database.QuranDatabase;

/**
 * The Quran text of quran.ar.db. CONTENT_URI and VERSES_URI take the sura number as the only
 * selection argument and give _id, sura, ayah, text of its ayahs; SEARCH_URI takes the searched
 * words and gives sura, ayah, text of the ayahs holding them all, in Quran order.
 */
public class QuranDataProvider extends ContentProvider {
    public static final String AUTHORITY = "com.talnerio.islamhouse.quran.data";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri VERSES_URI = Uri.withAppendedPath(CONTENT_URI, "verses");
    public static final Uri SEARCH_URI = Uri.withAppendedPath(CONTENT_URI, "search");

    private static final int VERSES = 1;
    private static final int SEARCH = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // A null path matches the bare authority, so CONTENT_URI and VERSES_URI reach the same
        // case.
        MATCHER.addURI(AUTHORITY, null, VERSES);
        MATCHER.addURI(AUTHORITY, "verses", VERSES);
        MATCHER.addURI(AUTHORITY, "search", SEARCH);
    }

    private QuranDatabase database;

    @Override
    public boolean onCreate() {
        // Opens nothing here; the database is created on the first query through database().
        return true;
    }

    /**
     * Synchronized so that concurrent queries create only one QuranDatabase, which is then kept
     * for later queries.
     */
    private synchronized QuranDatabase database() {
        if (database == null) {
            database = new QuranDatabase(getContext(), "quran.ar.db");
        }
        return database;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case VERSES:
                // selectionArgs must be non-null and hold the sura number, or the search words, at
                // index 0; otherwise the array access throws.
                return database().getSura(selectionArgs[0]);
            case SEARCH:
                return database().search(selectionArgs[0]);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
