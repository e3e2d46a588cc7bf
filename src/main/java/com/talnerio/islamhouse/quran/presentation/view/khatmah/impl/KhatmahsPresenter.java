/*
 * Drives the khatmah list screen: each entry point shows progress and starts a task with the
 * repository and this presenter as ListCallback. Each callback posts a Runnable to mainThread that
 * hides progress and then shows the current khatmah, the list, an empty state or the khatmah with
 * a status flag. forceRefresh is that flag: setRefreshing stores it and onError passes it to
 * showKhatmahWithStatus.
 */
package com.talnerio.islamhouse.quran.presentation.view.khatmah.impl;

import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.presenter.KhatmahCallbacks;
import com.talnerio.islamhouse.quran.presenter.impl.CheckExistsTask;
import com.talnerio.islamhouse.quran.presenter.impl.CheckMissingTask;
import com.talnerio.islamhouse.quran.presenter.impl.LoadKhatmahsTask;
import com.talnerio.islamhouse.quran.task.PresenterExecutor;
import com.talnerio.islamhouse.quran.task.UiExecutor;
import com.talnerio.islamhouse.quran.presentation.repository.KhatmahRepository;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahsView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.base.BasePresenter;

import java.util.List;

public class KhatmahsPresenter extends BasePresenter implements KhatmahsView, KhatmahCallbacks.ListCallback {

    private final KhatmahRepository khatmahRepository;
    private final KhatmahsView.KhatmahView view;
    /**
     * Starts true; onError reads it when its runnable runs, so it gives the value set by the
     * latest setRefreshing at that moment.
     */
    public boolean forceRefresh = true;

    public KhatmahsPresenter(PresenterExecutor threadExecutor,
                             UiExecutor uiExecutor,
                             KhatmahRepository khatmahRepository,
                             KhatmahsView.KhatmahView view) {
        super(threadExecutor, uiExecutor);
        this.khatmahRepository = khatmahRepository;
        this.view = view;
    }

    @Override
    public void onStart() {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                // Read inside the runnable, so it reflects the repository's state when the main
                // thread runs it, not when onStart was called.
                view.showKhatmah(khatmahRepository.getCurrentKhatmah());
            }
        });
    }

    @Override
    public void onSuccess(final List<Khatamh> khatmas) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.showKhatmahs(khatmas);
            }
        });
    }

    @Override
    public void setRefreshing(boolean enabled) {
        forceRefresh = enabled;
        // Called on the caller's thread; only the callbacks post to mainThread.
        view.showProgress();
        // The enabled flag does not change which task runs; CheckMissingTask starts on every call.
        new CheckMissingTask(executor, mainThread, khatmahRepository, this).start();
    }

    @Override
    public void onEmpty() {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.showEmptyState();
            }
        });
    }

    @Override
    public void onError() {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                view.hideProgress();
                view.showKhatmahWithStatus(khatmahRepository.getCurrentKhatmah(), forceRefresh);
            }
        });
    }

    public void loadRemote() {
        view.showProgress();
        // Reset happens before CheckExistsTask starts; with no current khatmah set, this throws
        // NullPointerException.
        khatmahRepository.clearCurrentKhatmah();
        new CheckExistsTask(executor, mainThread, khatmahRepository, this).start();
    }

    public void loadCache() {
        view.showProgress();
        // Unlike loadRemote, leaves the current khatmah as it is.
        new LoadKhatmahsTask(executor, mainThread, khatmahRepository, this).start();
    }
}
