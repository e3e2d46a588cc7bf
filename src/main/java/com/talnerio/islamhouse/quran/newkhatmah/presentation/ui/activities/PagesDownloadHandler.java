/*
 * Checks whether the page font files covering a surah are on storage. It opens the pager at the
 * requested surah and ayah, and starts a download of those files or reports a download error when
 * they are missing. A FontCheckTask does the file check in doInBackground and acts on the result
 * in onPostExecute. The class is also the download callback: onSuccess reruns the check and
 * onError shows the retry dialog. Surah, ayah and khatmah live in static fields, so later
 * callbacks, new instances and the retry button use the values from the latest check.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.service.util.DefaultDownloadReceiver;
import com.talnerio.islamhouse.quran.service.util.DownloadUtils;
import com.talnerio.islamhouse.quran.util.FileUtils;
import com.garvitor.framework.android.app.AbstractSettings;

import java.io.File;
import java.util.Locale;

public class PagesDownloadHandler implements DefaultDownloadReceiver.DownloadCallback {
    /**
     * Static, so state is shared across all handler instances. onSuccess builds a fresh handler
     * and relies on these values still holding the last surah, ayah and khatmah.
     */
    private static Khatamh currentKhatmah;
    private HomeActivity home;
    private static Integer surahNumber;
    private static Integer ayahNumber;

    /**
     * The khatmah must be passed before execute, because the constructor overwrites the shared
     * static one that onPostExecute reads.
     */
    public class FontCheckTask extends AsyncTask<Integer, Void, Boolean> {
        public FontCheckTask(Khatamh khatmah) {
            currentKhatmah = khatmah;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // params must be {surah, ayah}; both are stored into the static fields for
            // onPostExecute.
            return checkFontFilesExist(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            AppSettings settings = AppSettings.getInstance();
                // The pager is opened whether or not the fonts exist. A false result only adds the
                // download or error handling below.
                ContentNavigator.createFor(home).showPagerFragmentSwapped(currentKhatmah, surahNumber,
                        PageLookup.getPageForSuraAyah(surahNumber, ayahNumber),
                        ayahNumber,
                        -1, -1);

            if (!result) {
                // If the last recorded download was this pages download, the stored error code is
                // turned into a message resource and shown instead of another attempt. Otherwise a
                // download starts for the current surah.
                if ("PAGES_DOWNLOAD_KEY".equals(settings.getLastDownloadItem())) {
                    int errorCode = settings.getLastDownloadError();
                    int errorResId = DownloadUtils.getDownloadErrorResId(errorCode, false);
                    showDownloadErrorDialog(errorResId);
                } else {
                    startDownloadService(surahNumber);
                }
            }
        }
    }

    public PagesDownloadHandler(HomeActivity home) {
        this.home = home;
    }

    /**
     * Works out the surah's page range and returns true only when the font files for both its
     * first and last page exist. Pages in between are not checked.
     */
    private Boolean checkFontFilesExist(Integer[] surahAndAyah) {
        surahNumber = surahAndAyah[0];
        ayahNumber = surahAndAyah[1];

        int actualFirstPage = PageLookup.getPageForSuraAyah(surahNumber, 0);
        int actualLastPage;
        // The last page is one before the next surah's first page, clamped so it is never before
        // the first page. For example, if both surahs start on page 50, 49 becomes 50. Surah 114
        // has no successor, so 604 is used.
        if (surahNumber != 114) {
            actualLastPage = PageLookup.getPageForSuraAyah(surahNumber + 1, 0) - 1;
            if (actualFirstPage > actualLastPage) actualLastPage = actualFirstPage;
        } else
            actualLastPage = 604;

    // Page numbers are zero-padded to three digits with an English locale, so the file name keeps
    // ASCII digits under any device locale. Page 7 gives QCF_P007.TTF under the storage path's
    // fonts folder.
    File firstPageFont =
        new File(FileUtils.getStoragePath(home) + "fonts/QCF_P"
            + String.format(new Locale("en"), "%03d", actualFirstPage)
            + ".TTF");
    File lastPageFont =
        new File(FileUtils.getStoragePath(home) + "fonts/QCF_P"
            + String.format(new Locale("en"), "%03d", actualLastPage)
            + ".TTF");
        if (firstPageFont.exists() && lastPageFont.exists()) return true;
        else return false;
    }

    private void startDownloadService(int surahNumber) {
        // No download is started while the home activity is paused.
        if (home.paused) return;
        String url = FileUtils.getPagesUrl(surahNumber);
        String tag = FileUtils.getPagesPath(home);
        Intent serviceIntent = DownloadUtils.createDownloadIntent(home, url, tag,
                home.getString(R.string.app_name), "PAGES_DOWNLOAD_KEY", 5);
        home.startService(serviceIntent);

    }

    /**
     * Removing both keys stops the next onPostExecute from matching the pages key and showing the
     * old error again.
     */
    static void clearDownloadErrors() {
        AbstractSettings settings = AppSettings.getInstance();
        settings.remove(R.string.pref_last_download_error);
        settings.remove(R.string.pref_last_download_item);
    }

    @Override
    public void onSuccess() {
        // The pending-fetch flag is cleared before the recheck runs with the static surah, ayah
        // and khatmah.
        AppSettings.getInstance().remove(R.string.pref_should_fetch_pages);
        // Re-runs the check with the saved surah and ayah so the pager opens with the new fonts.
        new PagesDownloadHandler(home).new FontCheckTask(currentKhatmah).execute(surahNumber, ayahNumber);
    }

    @Override
    public void onError(int resId) {
        showDownloadErrorDialog(resId);
    }

    protected void showDownloadErrorDialog(int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(home);
        builder.setMessage(resId);
        builder.setCancelable(false);
        // Retry first clears the stored error so a later check does not show it again, then
        // restarts the download for the saved surah.
        builder.setPositiveButton(R.string.download_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                home.currentDialog = null;
                clearDownloadErrors();
                startDownloadService(surahNumber);
            }
        });
        // Cancel clears the stored error as well and also turns off page fetching in settings.
        builder.setNegativeButton(R.string.download_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                home.currentDialog = null;
                clearDownloadErrors();
                AppSettings.getInstance().setShouldFetchPages(false);

            }
        });

        // The dialog is kept on the home activity, and both buttons reset that field to null when
        // they dismiss it.
        home.currentDialog = builder.create();
        home.currentDialog.show();
    }

}
