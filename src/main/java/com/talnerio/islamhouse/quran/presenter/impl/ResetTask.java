/*
 * Restarts the given khatmah lifecycle in the background: execute calls stop and then start on the
 * same worker thread, one after the other.
 */
package com.talnerio.islamhouse.quran.presenter.impl;

import com.talnerio.islamhouse.quran.presentation.contract.khatmah.KhatmahLifecycle;
import com.talnerio.islamhouse.quran.task.PresenterExecutor;
import com.talnerio.islamhouse.quran.task.UiExecutor;
import com.talnerio.islamhouse.quran.presenter.BooleanCallbacks;
import com.talnerio.islamhouse.quran.presenter.base.BaseTask;

public class ResetTask extends BaseTask implements BooleanCallbacks {

    private final KhatmahLifecycle state;

    public ResetTask(final PresenterExecutor executor, final UiExecutor uiExecutor,
                     final KhatmahLifecycle state, final BooleanCallback callback) {
        super(executor, uiExecutor);
        this.state = state;
    }

    @Override
    public void execute() {
        // Calling stop first means start always runs on a stopped lifecycle, whatever state it was
        // in before.
        state.stop();
        state.start();
    }
}
