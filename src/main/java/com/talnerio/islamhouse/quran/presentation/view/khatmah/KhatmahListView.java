package com.talnerio.islamhouse.quran.presentation.view.khatmah;

import com.talnerio.islamhouse.quran.newkhatmah.domain.models.PlanSource;

import java.util.List;

/**
 * View showing a list of {@link PlanSource} items.
 */
public interface KhatmahListView {

    /**
     * QuarterListPresenter calls this right after hideProgress.
     */
    void showQuarters(List<PlanSource> khatmahs);
    void showProgress();
    void hideProgress();
    void showEmptyList();

}
