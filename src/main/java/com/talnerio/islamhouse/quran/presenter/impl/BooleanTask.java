/*
 * Stops the given khatmah lifecycle in the background and reports through the callback what
 * isEnabled returns after stopping. readingState must also implement Preferences, or the cast in
 * execute throws ClassCastException. The callback runs on the executor's thread rather than being
 * posted through uiExecutor.
 */
package com.talnerio.islamhouse.quran.presenter.impl;

import com.talnerio.islamhouse.quran.presentation.contract.khatmah.KhatmahLifecycle;
import com.talnerio.islamhouse.quran.task.PresenterExecutor;
import com.talnerio.islamhouse.quran.task.UiExecutor;
import com.talnerio.islamhouse.quran.presenter.BooleanCallbacks;
import com.talnerio.islamhouse.quran.presenter.base.BaseTask;
import com.talnerio.islamhouse.quran.util.Preferences;

public class BooleanTask extends BaseTask implements BooleanCallbacks {

    private final KhatmahLifecycle readingState;
    private final BooleanCallback callback;

    public BooleanTask(final PresenterExecutor executor, final UiExecutor uiExecutor,
                       final KhatmahLifecycle readingState, final BooleanCallback callback) {
        super(executor, uiExecutor);
        this.readingState = readingState;
        this.callback = callback;
    }

    @Override
    public void execute() {
        readingState.stop();
        callback.onResult(((Preferences) readingState).isEnabled());
    }
}
