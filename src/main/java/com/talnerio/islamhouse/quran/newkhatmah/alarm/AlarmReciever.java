/*
 * Handles a khatmah alarm. It moves the khatmah's last reached wird one step forward, then hands a
 * copy to a KhatmahRepository through a presenter, with this receiver as the view. The later
 * callbacks drive the rest: showKhatmahWithStatus starts a reload with loadCache, showKhatmahs
 * publishes the reloaded list and posts the wird notification, and showEmptyState only closes the
 * broadcast. The fields khatmah, context and pendingResult are set in onReceive and read by those
 * callbacks, so onReceive must run first on each instance. Only showKhatmahs and showEmptyState
 * finish the pending broadcast result.
 */
package com.talnerio.islamhouse.quran.newkhatmah.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.KhatmahTime;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.task.pool.PooledPresenterExecutor;
import com.talnerio.islamhouse.quran.presentation.repository.KhatmahRepository;
import com.talnerio.islamhouse.quran.presentation.threading.MainThreadExecutor;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahsView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.KhatmahsPresenter;
import com.talnerio.islamhouse.quran.service.util.ChatHeadManager;
import com.talnerio.islamhouse.quran.util.LocalizedText;
import com.talnerio.islamhouse.quran.util.NotificationHelper;
import com.talnerio.islamhouse.quran.util.ParcelableUtil;
import com.garvitor.framework.android.app.AbstractApplication;

import java.util.ArrayList;
import java.util.List;

public class AlarmReciever extends BroadcastReceiver implements KhatmahsView.KhatmahView {


    /**
     * The khatmah read from the alarm extras. advanceWird changes its lastWirdId in place, and
     * showKhatmahs later finds its position by id in the reloaded list.
     */
    private Khatamh khatmah;
    /**
     * Context of the current onReceive, kept for the callbacks that arrive after it returns.
     */
    private Context context;
    /**
     * Result from goAsync. It is finished in showEmptyState or showKhatmahs, and it stays null if
     * onReceive returned before goAsync.
     */
    private PendingResult pendingResult;

    public AlarmReciever() {

    }


    @Override
    public void onReceive(final Context ctx, Intent intent) {
        context = ctx;
        Bundle bundle = intent.getExtras();
        // Without extras there is no khatmah, so this returns before goAsync and leaves no pending
        // result open.
        if (bundle == null)
            return;
        khatmah = ParcelableUtil.unmarshall(bundle.getByteArray("KHATMAH_EXTRA"), Khatamh.CREATOR);
        KhatmahTime time = ParcelableUtil.unmarshall(bundle.getByteArray("time_extra"), KhatmahTime.CREATOR);
        // If unmarshalling yields no khatmah, this also returns before goAsync.
        if (khatmah == null)
            return;

        // The broadcast stays open until the notification is shown (or there is nothing to show),
        // so the process is not dropped while the pool threads save and reload.
        pendingResult = goAsync();
        advanceWird(ctx, khatmah);

    }

    /**
     * Linear search by khatmah id that returns the first matching position, or 0 when nothing
     * matches or the list is empty. Example: ids [5, 8, 9] with khatmah id 8 give 1.
     */
    private int indexOfKhatmah(List<Khatamh> khatmahs, Khatamh khatmah) {
        int index = 0;
        for (int i = 0; i < khatmahs.size(); i++) {
            if (khatmahs.get(i).getKhatmahId() == khatmah.getKhatmahId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Sets lastWirdId to the id of the wird after the last reached one, unless that one is already
     * the final wird in the list. Example: wird indexes [1200, 1201, 1202] with lastWirdId 1201
     * make findLastWirdIndex return 1, and since 1 < 2, lastWirdId becomes 1202. With 1202 nothing
     * changes. An id that matches no wird counts as position 0.
     */
    private void advanceWird(Context ctx, Khatamh khatmah) {
        if (khatmah.findLastWirdIndex() < khatmah.getWirds().size() - 1) {
            khatmah.setLastWirdId(khatmah.getWirds().get(khatmah.findLastWirdIndex() + 1).getIndex());
        }

        // The repository gets a new object with the same field values. The wird list and times
        // array stay shared with khatmah.
        Khatamh copyKhatmah = new Khatamh();
        copyKhatmah.copyFrom(khatmah);
        KhatmahRepository khatmahRepository = new KhatmahRepository(ctx);
        khatmahRepository.setCurrentKhatmah(copyKhatmah);
        // Built with the pooled and main-thread executors and this receiver as its view, so its
        // results come back through the callbacks below.
        KhatmahsPresenter khatmahsPresenter = new KhatmahsPresenter(PooledPresenterExecutor.getInstance(), MainThreadExecutor.getInstance(), khatmahRepository, this);
        khatmahsPresenter.setRefreshing(false);
    }


    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showEmptyState() {
        // There is nothing to show, so the broadcast is closed here.
        pendingResult.finish();
    }

    @Override
    public void showKhatmah(Khatamh khatmah) {

    }

    @Override
    public void showKhatmahWithStatus(Khatamh updatedKhatmah, boolean success) {
        // After the save step, a fresh presenter loads the stored list again, so showKhatmahs
        // receives the khatmahs as stored, including the advanced one.
        KhatmahRepository khatmahRepository = new KhatmahRepository(context);
        KhatmahsPresenter khatmahsPresenter = new KhatmahsPresenter(PooledPresenterExecutor.getInstance(), MainThreadExecutor.getInstance(), khatmahRepository, this);
        khatmahsPresenter.loadCache();
    }

    @Override
    public void showKhatmahs(List<Khatamh> khatmahs) {
        // The list must be an ArrayList, because it is cast for the intent extra, the notification
        // and the chat head.
        int index = indexOfKhatmah(khatmahs, khatmah);
        // Sends the whole list and the position to any receiver in the app that listens for this
        // action.
        Intent intent = new Intent("NOTIFICTION_ACTION");
        intent.putParcelableArrayListExtra("khatmahs", (ArrayList<Khatamh>) khatmahs);
        intent.putExtra("index", index);
        context.sendBroadcast(intent);
        showWirdNotification(context, (ArrayList<Khatamh>) khatmahs, index);
        ChatHeadManager.getInstance(context).showChatHead((ArrayList<Khatamh>) khatmahs, index);
        // Finished only after the broadcast, the notification and the chat head, so the process is
        // kept alive through all three.
        pendingResult.finish();
    }


    /**
     * Builds the text from the current wird's page range and posts it under the khatmah id, the
     * same id AlarmScheduler cancels. Example: a wird from page 5 to page 9 gives the current wird
     * title, the from-page label, 5, the to-page label and 9, with both numbers localized.
     */
    private void showWirdNotification(Context ctx, ArrayList<Khatamh> khatmahs, int index) {
        Khatamh khatmah = khatmahs.get(index);

        // No current wird means nothing to show: either currentWirdId is -1 or its derived
        // position lies outside the list.
        if (khatmah == null || khatmah.getCurrentWird() == null) {
            return;
        }
        // Nothing to announce once the current wird is also the last one reached
        if (khatmah.getCurrentWirdId() == khatmah.getLastWirdId()) {
            return;
        }

        Intent intent = createWirdIntent(ctx, khatmahs, index);

        NotificationHelper notificationHelper = NotificationHelper.getInstance(AbstractApplication.getApplication());
        String title = ctx.getResources().getString(R.string.current_wird_title) + " ";
        String page_from = ctx.getResources().getString(R.string.from_page) + " ";
        String page_to = ctx.getResources().getString(R.string.to_page) + " ";
        String msg = "";
        if (khatmah != null && khatmah.getCurrentWird() != null) {
            int pageFrom = khatmah.getCurrentWird().getFirstPage();
            int pageTo = khatmah.getCurrentWird().getLastPage();
            msg = title + page_from + LocalizedText.formatNumber(ctx, pageFrom) + " " + page_to + LocalizedText.formatNumber(ctx, pageTo);
        }
        notificationHelper.createNotification(khatmah.getKhatmahId(), khatmah.getTitle(), khatmah.getTitle(),
                msg, intent, 2, true, true, true);
        notificationHelper.showNotification(khatmah.getKhatmahId());
    }

    /**
     * Returns an intent that opens HomeActivity for khatmahs.get(index). Here "KHATMAH_EXTRA"
     * carries the khatmah id as an int, while the alarm intent uses the same key for a marshalled
     * byte array. "last_notification" is true when the last reached wird sits at position
     * wirdCount - 1, for example position 9 of 10.
     */
    public static Intent createWirdIntent(Context ctx, ArrayList<Khatamh> khatmahs, int index) {
        Intent intent = new Intent(ctx, HomeActivity.class);
        // HomeActivity on top gets it through onNewIntent; the chat head starts it from a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("KHATMAH_EXTRA", khatmahs.get(index).getKhatmahId());
        bundle.putBoolean("last_notification", khatmahs.get(index).findLastWirdIndex() == (khatmahs.get(index).getWirdCount() - 1));
        intent.putExtras(bundle);
        return intent;
    }


}
