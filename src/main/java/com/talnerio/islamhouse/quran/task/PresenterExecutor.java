package com.talnerio.islamhouse.quran.task;

import com.talnerio.islamhouse.quran.presenter.base.BaseTask;

/**
 * Executor that runs {@link BaseTask}s
 */
public interface PresenterExecutor {
    /**
     * Executes the task.
     *
     * @param task The task that needs to be run in background
     */
    void execute(BaseTask task);
}
