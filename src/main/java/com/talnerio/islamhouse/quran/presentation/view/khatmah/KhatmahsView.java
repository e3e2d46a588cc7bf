package com.talnerio.islamhouse.quran.presentation.view.khatmah;

import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.base.BaseView;

import java.util.List;

/**
 * View for the list of {@link Khatamh} items.
 */
public interface KhatmahsView extends BaseView {

    /**
     * KhatmahsPresenter stores the flag, shows progress and starts a missing-khatmah check.
     */
    void setRefreshing(boolean enabled);

    /**
     * Displays {@link Khatamh} data for {@link KhatmahsView}.
     */
    interface KhatmahView {

        void showKhatmah(Khatamh khatmah);

        /**
         * When a load fails, KhatmahsPresenter passes its forceRefresh flag as status.
         */
        void showKhatmahWithStatus(Khatamh khatmah, boolean status);

        void showProgress();

        void showKhatmahs(List<Khatamh> khatmahs);

        void hideProgress();

        void showEmptyState();

    }

}
