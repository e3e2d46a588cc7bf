package com.talnerio.islamhouse.quran.presenter;

/**
 * A presenter whose running load can be called off
 */
public interface Presenter {

    void cancelLoad();
}
