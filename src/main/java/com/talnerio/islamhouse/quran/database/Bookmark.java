package com.talnerio.islamhouse.quran.database;

/**
 * A stored bookmark (a row of the marks table).
 */
public class Bookmark {
    public int id;
    public int sura;
    public int ayah;
    public int page;
}
