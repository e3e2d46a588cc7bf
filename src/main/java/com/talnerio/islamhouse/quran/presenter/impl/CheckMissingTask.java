/*
 * Asks the repository for the current khatmah in the background and calls onError only when one is
 * returned, while CheckExistsTask calls onStart for the same check. A null result calls nothing.
 * The callback runs on the executor's thread.
 */
package com.talnerio.islamhouse.quran.presenter.impl;

import com.talnerio.islamhouse.quran.task.PresenterExecutor;
import com.talnerio.islamhouse.quran.task.UiExecutor;
import com.talnerio.islamhouse.quran.presenter.KhatmahCallbacks;
import com.talnerio.islamhouse.quran.presenter.base.BaseTask;
import com.talnerio.islamhouse.quran.presentation.repository.KhatmahRepository;

public class CheckMissingTask extends BaseTask implements KhatmahCallbacks {

    private final KhatmahRepository repository;
    private final ListCallback callback;

    public CheckMissingTask(final PresenterExecutor executor, final UiExecutor uiExecutor,
                            final KhatmahRepository repository, final ListCallback callback) {
        super(executor, uiExecutor);
        this.callback = callback;
        this.repository = repository;
    }

    @Override
    public void execute() {
        if (this.repository.getCurrentKhatmahOrLoad() != null) {
            // signal that it exists
            callback.onError();
        }
    }
}
