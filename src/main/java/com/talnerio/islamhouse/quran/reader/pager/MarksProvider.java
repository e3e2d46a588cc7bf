package com.talnerio.islamhouse.quran.reader.pager;

import com.talnerio.islamhouse.quran.database.MarksManager;

/**
 * The reader part that holds the open marks store.
 */
public interface MarksProvider {

    MarksManager getMarksManager();
}
