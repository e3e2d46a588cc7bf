package com.talnerio.islamhouse.quran.presenter.base;

import com.talnerio.islamhouse.quran.task.PresenterExecutor;
import com.talnerio.islamhouse.quran.task.UiExecutor;

/**
 * Base class for tasks run by a {@link PresenterExecutor}
 */
public abstract class BaseTask implements Task {

    protected final PresenterExecutor executor;
    protected final UiExecutor uiExecutor;

    /**
     * Subclasses use uiExecutor to move their results onto the UI queue.
     */
    public BaseTask(PresenterExecutor executor, UiExecutor uiExecutor) {
        this.executor = executor;
        this.uiExecutor = uiExecutor;
    }

    public void onPrepare() {
    }

    /**
     * Executes given task in the background thread
     */
    public void start() {
        // Returns immediately. execute() and then onComplete() run later on an executor thread.
        executor.execute(this);
    }

    /**
     * Method that needs to implement logic that should be executed in background thread
     */
    public abstract void execute();

    /**
     * Method that executes once {@link #execute()} logic is completed
     */
    public void onComplete() {
    }
}
