/*
 * Base for presenters, holding the PresenterExecutor and UiExecutor that subclasses hand to each
 * task they start, and that KhatmahsPresenter also uses to post view updates.
 */
package com.talnerio.islamhouse.quran.presentation.view.khatmah.base;

import com.talnerio.islamhouse.quran.task.PresenterExecutor;
import com.talnerio.islamhouse.quran.task.UiExecutor;

public abstract class BasePresenter {

    protected UiExecutor mainThread;
    protected PresenterExecutor executor;

    public BasePresenter(PresenterExecutor executor, UiExecutor mainThread) {
        this.executor = executor;
        this.mainThread = mainThread;
    }
}
