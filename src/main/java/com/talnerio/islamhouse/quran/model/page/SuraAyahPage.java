package com.talnerio.islamhouse.quran.model.page;

/**
 * A place in the mushaf: sura, ayah and the page that holds it.
 */
public class SuraAyahPage {
    public int sura;
    public int ayah;
    public int page;
}
