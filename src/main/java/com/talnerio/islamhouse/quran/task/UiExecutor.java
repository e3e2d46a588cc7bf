package com.talnerio.islamhouse.quran.task;

/**
 * Handler that executes given runnable on the UI queue
 */
public interface UiExecutor {

    /**
     * Executes runnable on the UI queue
     *
     * @param runnable The callback that needs to be executed on UI
     */
    void post(Runnable runnable);
}
