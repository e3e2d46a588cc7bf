package com.talnerio.islamhouse.quran.presentation.view.khatmah.base;

/**
 * Marker interface for khatmah presentation views.
 */
public interface BaseView {
}
