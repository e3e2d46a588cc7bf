/*
 * Responds to a broadcast by loading the cached khatmahs with a fresh presenter and passing each
 * one to ContentNavigator.updateKhatmah, with this receiver as the completion listener. onReceive
 * does not call goAsync, so the load and the updates run after it has returned. Nothing is kept
 * between broadcasts, because each one builds its own presenter and repository.
 */
package com.talnerio.islamhouse.quran.newkhatmah.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.ContentNavigator;
import com.talnerio.islamhouse.quran.presentation.repository.KhatmahRepository;
import com.talnerio.islamhouse.quran.presentation.threading.MainThreadExecutor;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahCompletionView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahsView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.KhatmahsPresenter;
import com.talnerio.islamhouse.quran.task.pool.PooledPresenterExecutor;

import java.util.List;

/**
 * On a change of the clock or the time zone it reloads the khatmahs and re-arms their alarms. Of
 * the callbacks only showKhatmahs acts.
 */
public class TimeChangeReciever extends BroadcastReceiver implements KhatmahsView.KhatmahView,
        KhatmahCompletionView.CompletionListener {
    /**
     * Loads the khatmahs; showKhatmahs then arms their alarms again for the new clock.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The repository is built on the application context because it is used after onReceive
        // returns.
        new KhatmahsPresenter(PooledPresenterExecutor.getInstance(), MainThreadExecutor.getInstance(),
                new KhatmahRepository(context.getApplicationContext()), this).loadCache();
    }


    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showKhatmah(Khatamh khatmah) {
    }

    @Override
    public void showKhatmahWithStatus(Khatamh khatmah, boolean editOrAdd) {

    }

    @Override
    public void showKhatmahs(List<Khatamh> khatmahs) {

        // An empty list updates nothing. Otherwise the khatmahs are passed on one at a time, in
        // list order.
        for (int i = 0; i < khatmahs.size(); i++) {
            ContentNavigator.updateKhatmah(this, khatmahs.get(i), false);
        }

    }


    @Override
    public void onResult(boolean result) {

    }
}
