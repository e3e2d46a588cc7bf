/*
 * Presents the quarter list: loadQuarters starts a KhatmahLoadTask with the repository, mode, this
 * presenter and any preloaded quarters. The spinner shows only when no quarters were passed in, so
 * a prefilled list loads without it. showQuarters and showEmptyList both hide progress before
 * updating the view, and cancelLoad forwards to the task's onPrepare.
 */
package com.talnerio.islamhouse.quran.presentation.view.khatmah.impl;

import com.talnerio.islamhouse.quran.newkhatmah.domain.models.PlanSource;
import com.talnerio.islamhouse.quran.presenter.Presenter;
import com.talnerio.islamhouse.quran.presenter.impl.KhatmahLoadTask;
import com.talnerio.islamhouse.quran.task.PresenterExecutor;
import com.talnerio.islamhouse.quran.task.UiExecutor;
import com.talnerio.islamhouse.quran.presentation.repository.QuarterRepository;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahListView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.base.BasePresenter;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.base.BaseView;

import java.util.List;

public class QuarterListPresenter extends BasePresenter implements BaseView, Presenter {

    private final QuarterRepository repository;
    private final KhatmahListView view;
    private final int mode;
    /**
     * Holds only the latest task; null until loadQuarters runs.
     */
    private KhatmahLoadTask loadTask;
    private List<PlanSource> quarters;

    public QuarterListPresenter(PresenterExecutor executor,
                                UiExecutor uiExecutor,
                                QuarterRepository repository,
                                int mode,
                                KhatmahListView view,
                                List<PlanSource> quarters) {
        super(executor, uiExecutor);
        this.repository = repository;
        this.view = view;
        this.mode = mode;
        this.quarters = quarters;
    }

    /**
     * Neither this nor showEmptyList posts to mainThread, so the view is touched on the caller's
     * thread.
     */
    public void showQuarters(final List<PlanSource> khatmahs) {
        view.hideProgress();
        view.showQuarters(khatmahs);
    }

    @Override
    public void cancelLoad() {
        // Before the first loadQuarters call there is no task, and this does nothing.
        if (loadTask != null) loadTask.onPrepare();
    }

    public void showEmptyList() {
        view.hideProgress();
        view.showEmptyList();
    }

    public void loadQuarters() {
        // A null or empty preloaded list shows the spinner; a list of 240 quarters does not.
        if (quarters == null || quarters.size() <= 0) view.showProgress();
        this.loadTask = new KhatmahLoadTask(executor, mainThread, repository, mode, this, quarters);
        loadTask.start();
    }
}
