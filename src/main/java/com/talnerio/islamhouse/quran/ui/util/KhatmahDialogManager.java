/*
 * Records a requested days, pages and goal through the hosting activity's MarksManager on a
 * background task, then shows a VerseActionsDialog with those values. The activity is held weakly
 * so a pending task does not keep it alive; once it is gone, no dialog is built. start stores the
 * values and launches the task. onPostExecute copies the task's values back and opens the dialog.
 * dismissAll closes any open dialogs and cancels the task, for example when the screen goes away.
 */
package com.talnerio.islamhouse.quran.ui.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talnerio.islamhouse.quran.reader.pager.MarksProvider;
import com.talnerio.islamhouse.quran.database.MarksManager;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.VerseActionsDialog;

import java.lang.ref.WeakReference;

public class KhatmahDialogManager {
    private AsyncTask task;
    private ProgressDialog progressDialog;
    private androidx.appcompat.app.AlertDialog loadingDialog;
    private Dialog resultDialog;
    private int days;
    private int pages;
    private int goal;
    private WeakReference<AppCompatActivity> activityRef;

    public KhatmahDialogManager(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private void showDialog(boolean markAdded) {
        resultDialog = createDialog();
        if (resultDialog == null) return;
        resultDialog.setCanceledOnTouchOutside(true);
        resultDialog.show();
    }

    private FragmentActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    private Dialog createDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return null;
        Dialog dialog = new VerseActionsDialog(activity, goal, days, pages);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


    public void dismissAll() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (resultDialog != null) {
            resultDialog.dismiss();
            resultDialog = null;
        }
        if (task != null){
            // cancel(true) may interrupt doInBackground, and a cancelled AsyncTask skips
            // onPostExecute, so no result dialog appears afterwards.
            task.cancel(true);
        }
        task = null;
    }

    public void start(final Fragment fragment, final int days, final int pages, int goal) {
        this.days = days;
        this.pages = pages;
        this.goal = goal;
        // The arguments travel in the order days, pages, goal, and doInBackground reads them by
        // index 0, 1 and 2.
        task = new CheckMarksTask(fragment).execute(days, pages, goal);
    }

    class CheckMarksTask extends AsyncTask<Integer, Void, Boolean> {
        int requestedDays, requestedPages, requestedGoal;
        Fragment fragment;
        CheckMarksTask(Fragment fragment){
            super();
            this.fragment = fragment;
        }
        @Override
        protected Boolean doInBackground(Integer... params) {
            requestedDays = params[0];
            requestedPages = params[1];
            requestedGoal = params[2];
            // This runs on the background thread. If the activity is gone, is not a MarksProvider
            // or has no MarksManager, the task reports false without writing anything.
            FragmentActivity activity = getActivity();
            MarksManager marksManager = null;
            if (activity instanceof MarksProvider) {
                marksManager = ((MarksProvider) activity).getMarksManager();
            }
            if (marksManager == null) return false;

            // A non-negative return from addMark counts as success.
            return marksManager.addMark(requestedDays, requestedPages, requestedGoal) >= 0;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The isAdded check stops a dialog from being built after the fragment has been
            // detached.
            if (result != null && fragment.isAdded()) {
                days = requestedDays;
                pages = requestedPages;
                goal = requestedGoal;
                showDialog(result);
            }
        }
    }
}
