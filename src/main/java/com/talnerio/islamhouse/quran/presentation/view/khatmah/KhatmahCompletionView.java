/*
 * Marker view type nesting CompletionListener, which KhatmahLoadPresenter calls with each boolean
 * result.
 */
package com.talnerio.islamhouse.quran.presentation.view.khatmah;

import com.talnerio.islamhouse.quran.presentation.view.khatmah.base.BaseView;

public interface KhatmahCompletionView extends BaseView {

    public interface CompletionListener {
        public void onResult(boolean status);
    }
}
