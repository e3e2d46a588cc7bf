/*
 * A SourceItem holding one index entry. The constructor sets its text, sura, ayah, details and
 * page, and copies the sura into number.
 */
package com.talnerio.islamhouse.quran.index.model;

import com.talnerio.islamhouse.quran.data.model.SourceItem;

/**
 * Index row built by QuarterRepository; number is the sura.
 */
public class IndexItem extends SourceItem {

    public IndexItem(String text, String title, int type, int sura, int ayah, String details, int page,
                     Object extra) {
        this.text = text;
        this.sura = sura;
        this.number = sura;
        this.ayah = ayah;
        this.details = details;
        this.page = page;
    }
}
