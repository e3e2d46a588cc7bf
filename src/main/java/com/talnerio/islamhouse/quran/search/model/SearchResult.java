package com.talnerio.islamhouse.quran.search.model;

/**
 * One search hit: sura, ayah and the ayah's text.
 */
public class SearchResult {
    public int sura;
    public int ayah;
    public String text;

    public SearchResult(int sura, int ayah, String text) {
        this.sura = sura;
        this.ayah = ayah;
        this.text = text;
    }
}
