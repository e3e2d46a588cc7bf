/*
 * Plan source of kind 0 that describes a reading range: surah number, ayah count, juz number,
 * start and end index and page count, plus a SourceItem. The numeric setters return this so they
 * can be chained, but setSource returns nothing and needs its own statement. Every field is 0 or
 * null until it is set.
 */
package com.talnerio.islamhouse.quran.newkhatmah.domain.models;

import com.talnerio.islamhouse.quran.data.model.SourceItem;

public class KhatmahPlan extends PlanSource {
    private SourceItem source;
    private int surahNumber;
    private int ayahCount;
    private int juzNumber;
    private int startIndex;
    private int endIndex;
    private int pageCount;


    @Override
    public SourceItem getSource() {
        return source;
    }

    public KhatmahPlan setAyahCount(int ayahCount) {
        this.ayahCount = ayahCount;
        return this;
    }

    public void setSource(SourceItem source) {
        this.source = source;
    }

    /**
     * 0 tells it apart from SimplePlanSource, which returns 1.
     */
    @Override
    public int getKind() {
        return 0;
    }

    public KhatmahPlan setEndIndex(int endIndex) {
        this.endIndex = endIndex;
        return this;
    }

    public int getAyahCount() {
        return ayahCount;
    }

    public KhatmahPlan setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        return this;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public KhatmahPlan setSurahNumber(int surahNumber) {
        this.surahNumber = surahNumber;
        return this;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public KhatmahPlan setJuzNumber(int juzNumber) {
        this.juzNumber = juzNumber;
        return this;
    }

    public int getSurahNumber() {
        return surahNumber;
    }

    public KhatmahPlan setPageCount(int pageCount) {
        this.pageCount = pageCount;
        return this;
    }

    public int getJuzNumber() {
        return juzNumber;
    }

    public int getPageCount() {
        return pageCount;
    }
}
