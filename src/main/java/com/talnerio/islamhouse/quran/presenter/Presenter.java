package com.talnerio.islamhouse.quran.presenter;

/**
 * Marker interface for presenters
 */
public interface Presenter {
}
