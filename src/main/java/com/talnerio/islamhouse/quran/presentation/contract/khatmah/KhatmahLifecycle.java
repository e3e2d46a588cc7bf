/*
 * Contract with a start and a stop call, handed to khatmah tasks.
 */
package com.talnerio.islamhouse.quran.presentation.contract.khatmah;

public interface KhatmahLifecycle {

    public void start();

    public void stop();
}
