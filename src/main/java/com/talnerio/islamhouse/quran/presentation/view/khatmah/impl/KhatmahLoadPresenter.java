/*
 * Each public call builds a fresh task from the shared executors, the lifecycle and this presenter
 * as callback, then starts it. Results come back through onResult and go straight to the listener.
 * Every call replaces the field's reference to the earlier task of that kind.
 */
package com.talnerio.islamhouse.quran.presentation.view.khatmah.impl;

import com.talnerio.islamhouse.quran.presentation.contract.khatmah.KhatmahLifecycle;
import com.talnerio.islamhouse.quran.presenter.BooleanCallbacks;
import com.talnerio.islamhouse.quran.presenter.impl.BooleanTask;
import com.talnerio.islamhouse.quran.presenter.impl.ResetTask;
import com.talnerio.islamhouse.quran.task.PresenterExecutor;
import com.talnerio.islamhouse.quran.task.UiExecutor;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahCompletionView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.base.BasePresenter;

/**
 * Runs the {@link BooleanTask} and {@link ResetTask} and passes their results
 * on to a {@link KhatmahCompletionView.CompletionListener}.
 */
public class KhatmahLoadPresenter extends BasePresenter implements KhatmahCompletionView, BooleanCallbacks.BooleanCallback {

    /**
     * Handed unchanged to every task this presenter starts.
     */
    private final KhatmahLifecycle lifecycle;
    private final KhatmahCompletionView.CompletionListener listener;

    private BooleanTask booleanTask;
    private ResetTask resetTask;

    public KhatmahLoadPresenter(PresenterExecutor executor,
                                UiExecutor uiExecutor,
                                KhatmahLifecycle lifecycle,
                                CompletionListener listener) {
        super(executor, uiExecutor);
        this.lifecycle = lifecycle;
        this.listener = listener;
    }

    @Override
    public void onResult(boolean status) {
        // Nothing is posted to mainThread here, so the listener runs on whatever thread calls
        // onResult.
        this.listener.onResult(status);
    }

    public void checkReadingState() {
        // checkReadingState and resetKhatmah share this callback, so the listener cannot tell
        // which task produced a result.
        this.booleanTask = new BooleanTask(executor, mainThread, lifecycle, this);
        this.booleanTask.start();
    }

    public void resetKhatmah() {
        this.resetTask = new ResetTask(executor, mainThread, lifecycle, this);
        this.resetTask.start();
    }
}
