package com.talnerio.islamhouse.quran.presenter.base;

/**
 * Marker interface for tasks that run logic in the background
 */
public interface Task {

}
