package com.talnerio.islamhouse.quran.reader.pager;

/**
 * A page of the reader's pager that can highlight an ayah and clear it again. PagerFragment
 * dispatches audio, goto and long-press highlights to the page fragment through it.
 */
public interface PageSelectionListener {

    void onAyahChanged(int sura, int ayah);

    void onPageUnselected();
}
