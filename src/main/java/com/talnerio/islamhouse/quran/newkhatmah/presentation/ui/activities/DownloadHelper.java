package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.service.util.DownloadUtils;
import com.talnerio.islamhouse.quran.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * HomeActivity's page data: the page fonts of every sura, the ayah coordinates database and the
 * search database. When one is missing it asks (pref_ask_for_download) and downloads them with
 * download type 1; "later" leaves the fonts to PagesDownloadHandler, sura by sura
 * (pref_should_fetch_pages).
 */
public class DownloadHelper {
    private final HomeActivity home;

    public DownloadHelper(HomeActivity home) {
        this.home = home;
    }

    /**
     * Page data of an older version is fetched again, sura by sura, as the reader opens.
     */
    public void upgradePages() {
        AppSettings.getInstance().setShouldFetchPages(true);
    }

    public class DownloadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return getDownloads().isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean available) {
            home.downloadTask = null;
            if (available || home.paused || (home.pendingDialog != null && home.pendingDialog.isShowing())) {
                return;
            }
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    home.pendingDialog = null;
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        startDownloads();
                    } else {
                        AppSettings.getInstance().putBoolean(R.string.pref_ask_for_download, false);
                        AppSettings.getInstance().setShouldFetchPages(true);
                    }
                }
            };
            home.pendingDialog = new AlertDialog.Builder(home).setMessage(R.string.download_extra_data)
                    .setPositiveButton(R.string.downloadPrompt_ok, answer)
                    .setNegativeButton(R.string.downloadPrompt_no, answer).show();
        }
    }

    /**
     * The downloads of the missing page data: the fonts archive of each sura whose first or last
     * page font is missing, then the two databases.
     */
    private List<Intent> getDownloads() {
        List<Intent> downloads = new ArrayList<>();
        String fonts = FileUtils.getPagesPath(home);
        for (int sura = 1; sura <= 114; sura++) {
            int first = PageLookup.getPageForSuraAyah(sura, 1);
            int last = PageLookup.getPageForSuraAyah(sura, PageLookup.getAyahCount(sura));
            if (!fontExists(fonts, first) || !fontExists(fonts, last)) {
                downloads.add(createIntent(FileUtils.getPagesUrl(sura), fonts));
            }
        }
        if (!FileUtils.isHighlightDatabaseAvailable(home)) {
            downloads.add(createIntent(FileUtils.getHighlightDatabaseUrl(), FileUtils.getHighlightDatabasePath(home)));
        }
        if (!FileUtils.isSearchDatabaseAvailable(home)) {
            Intent intent = createIntent(FileUtils.getSearchDatabaseUrl(), FileUtils.getHighlightDatabasePath(home));
            intent.putExtra("outputFileName", "quran.ar.db");
            downloads.add(intent);
        }
        return downloads;
    }

    private Intent createIntent(String url, String destination) {
        return DownloadUtils.createDownloadIntent(home, url, destination, home.getString(R.string.app_name),
                "PAGES_DOWNLOAD_KEY", 1);
    }

    private boolean fontExists(String folder, int page) {
        return new File(folder, String.format(Locale.US, "QCF_P%03d.TTF", page)).exists();
    }

    private void startDownloads() {
        PagesDownloadHandler.clearDownloadErrors();
        for (Intent intent : getDownloads()) {
            home.startService(intent);
        }
    }

    /**
     * A failed download of the page data: retry downloads all that is still missing, cancel leaves
     * the fonts to the reader, sura by sura. PagesDownloadHandler's error dialog retries one sura.
     */
    public void showDownloadError(int resId) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                home.currentDialog = null;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    startDownloads();
                } else {
                    AppSettings.getInstance().setShouldFetchPages(true);
                }
            }
        };
        home.currentDialog = new AlertDialog.Builder(home).setMessage(resId).setCancelable(false)
                .setPositiveButton(R.string.download_retry, answer)
                .setNegativeButton(R.string.download_cancel, answer).show();
    }
}
