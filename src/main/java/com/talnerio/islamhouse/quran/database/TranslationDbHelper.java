/*
 * Creates the local translations table on first open at version 1; upgrades do nothing.
 * TranslationRepository reads rows by column index in the order onCreate declares them, so adding
 * or moving columns means changing those reads too.
 */
package com.talnerio.islamhouse.quran.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TranslationDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "translations.db";
    private static final int DATABASE_VERSION = 1;

    public TranslationDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE translations(" +
                "id integer primary key, " +
                "name varchar not null, " +
                "translator varchar, " +
                "filename varchar not null, " +
                "url varchar, " +
                "version integer not null default 0);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

    }
}
