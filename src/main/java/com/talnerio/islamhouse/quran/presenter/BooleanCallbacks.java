package com.talnerio.islamhouse.quran.presenter;

public interface BooleanCallbacks {
    /**
     * BooleanTask invokes this on the pool thread, not via the UI executor.
     */
    interface BooleanCallback {
        /**
         * @param result result of some logic
         */
        void onResult(boolean result);
    }
}
