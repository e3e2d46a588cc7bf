/*
 * Builds the list of plan sources that a QuarterListPresenter shows, either quarters or surahs
 * depending on mode, and posts the result to the view through uiExecutor. A list passed in is
 * reused rather than rebuilt. The built list is kept in the khatmahs field, so a second run of the
 * same task does not create it again.
 */
package com.talnerio.islamhouse.quran.presenter.impl;

import com.talnerio.islamhouse.quran.task.PresenterExecutor;
import com.talnerio.islamhouse.quran.task.UiExecutor;
import com.talnerio.islamhouse.quran.presenter.base.BaseTask;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.QuarterListPresenter;
import com.talnerio.islamhouse.quran.presentation.repository.QuarterRepository;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.PlanSource;

import java.util.List;

public class KhatmahLoadTask extends BaseTask {

    private final QuarterRepository repository;
    private final QuarterListPresenter view;
    private final int mode; // 0: khatmah, otherwise surah
    private List<PlanSource> khatmahs;

    public KhatmahLoadTask(final PresenterExecutor executor, final UiExecutor uiExecutor,
                           final QuarterRepository repository, int mode, final QuarterListPresenter view, List<PlanSource> khatmahs) {
        super(executor, uiExecutor);
        this.repository = repository;
        this.view = view;
        this.mode = mode;
        this.khatmahs = khatmahs;

    }

    /**
     * Notifies UI about data loaded
     *
     * @param loaded list of loaded khatmah
     */
    private void notifyLoaded(final List<PlanSource> loaded) {
        uiExecutor.post(new Runnable() {
            @Override
            public void run() {
                view.showQuarters(loaded);
            }
        });
    }

    /**
     * Notifies UI that data couldn't be loaded
     */
    private void notifyEmpty() {
        uiExecutor.post(new Runnable() {
            @Override
            public void run() {
                view.showEmptyList();
            }
        });
    }

    @Override
    public void execute() {
        if (mode == 0) { // khatmah mode
            if (khatmahs != null) {
                // In mode 0 a non-null list must be non-empty, since its first element is read
                // here. A null or empty text on that element sends the whole list to
                // addQuarterPrefixes.
                if (khatmahs.get(0).getSource().text == null || khatmahs.get(0).getSource().text.equals("")) { // no prefixes yet
                    repository.addQuarterPrefixes(khatmahs);
                }
            } else { // not loaded yet
                khatmahs = repository.createQuarters();
            }

        } else { // Surah mode
            if (khatmahs == null) {
                khatmahs = repository.createSurahs();
            }
        }

        // Both outcomes reach the view only through uiExecutor.post, so showQuarters and
        // showEmptyList run on the UI queue.
        if (khatmahs == null || khatmahs.isEmpty()) {
            notifyEmpty();
        } else {
            notifyLoaded(khatmahs);
        }
    }

}
