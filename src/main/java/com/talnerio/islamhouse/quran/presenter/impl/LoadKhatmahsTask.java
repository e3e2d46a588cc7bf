/*
 * Loads all khatmahs from the repository in the background. A null or empty result calls onEmpty;
 * otherwise onSuccess receives the list. onStart and onError are never called here. Both callbacks
 * run on the executor's thread rather than being posted through uiExecutor.
 */
package com.talnerio.islamhouse.quran.presenter.impl;

import com.talnerio.islamhouse.quran.task.PresenterExecutor;
import com.talnerio.islamhouse.quran.task.UiExecutor;
import com.talnerio.islamhouse.quran.presenter.KhatmahCallbacks;
import com.talnerio.islamhouse.quran.presenter.base.BaseTask;
import com.talnerio.islamhouse.quran.presentation.repository.KhatmahRepository;

import java.util.List;

public class LoadKhatmahsTask extends BaseTask implements KhatmahCallbacks {

    private final KhatmahRepository repository;
    private final ListCallback callback;

    public LoadKhatmahsTask(final PresenterExecutor executor, final UiExecutor uiExecutor,
                            final KhatmahRepository repository, final ListCallback callback) {
        super(executor, uiExecutor);
        this.callback = callback;
        this.repository = repository;
    }

    @Override
    public void execute() {
        List loaded = repository.loadKhatmahs();
        if (loaded == null || loaded.isEmpty()) {
            callback.onEmpty();
        } else {
            callback.onSuccess(loaded);
        }
    }
}
