package com.talnerio.islamhouse.quran.data.model;

import com.talnerio.islamhouse.quran.model.page.SuraAyahPage;

/**
 * A row of the sura/quarter index: its place, the sura number, the text shown (a quarter's opening
 * words) and a details line.
 */
public class SourceItem extends SuraAyahPage {
    public int number;
    public String text;
    public String details;
}
