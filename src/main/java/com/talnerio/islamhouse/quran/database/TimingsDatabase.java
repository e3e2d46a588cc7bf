/*
 * Keeps one open timings database at a time and reads per-sura ayah timings from it. getInstance
 * returns the cached instance for a repeated path. A new path closes the old database before
 * opening the new one, all under one static lock.
 */
package com.talnerio.islamhouse.quran.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Helper class for handling timing database
 */
public class TimingsDatabase {
	private SQLiteDatabase database;
	private static String path;

	private static final Object lock = new Object();
	private static TimingsDatabase instance = null;

	private TimingsDatabase(String filePath) {
		database = null;

		try {
			database = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLException sqlE) {
			throw sqlE;
		}
	}

	public static TimingsDatabase getInstance(final String databasePath) {
		synchronized(lock) {
			// path starts null, so the first call with a non-null path never matches and opens the
			// database.
			if(databasePath.equals(path)) {
				return instance;
			}
			if(instance != null) {
				instance.close();
				path = null;
				instance = null;
			}

			instance = new TimingsDatabase(databasePath);
			path = databasePath;
			return instance;
		}
	}

	private void close() {
		if (database != null) {
			try {
				database.close();
				database = null;
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Returns null when the database is closed or the query throws. Otherwise it returns a cursor
	 * of sura, ayah and time sorted by ayah, which the caller must close.
	 */
	public Cursor queryTimings(int sura) {
		if (!isOpen()) {
			return null;
		}

		String[] columns = new String[] { "sura", "ayah", "time" };

		Cursor cursor = null;
		try {
			cursor = database.query("timings",
			columns, "sura=" + sura, null, null, null, "ayah ASC");
		} catch (Exception e) {
			cursor = null;
		}

		return cursor;
	}

	public boolean isOpen() {
		return database != null && database.isOpen();
	}
}
