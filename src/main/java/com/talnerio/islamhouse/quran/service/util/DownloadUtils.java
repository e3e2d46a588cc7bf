/*
 * Maps numeric download error codes to user-facing string resources and builds the intent that
 * starts QuranDownloadService with a download request. The Intent overload of the error lookup
 * reads the "errorCode" extra and defers to the int overload, so both share one mapping.
 * createDownloadIntent writes its extras under key names that the receiving service has to read
 * back.
 */
package com.talnerio.islamhouse.quran.service.util;

import android.content.Context;
import android.content.Intent;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.service.QuranDownloadService;

public class DownloadUtils {
    /**
     * Codes 1 to 5 each pick a fixed message, and for codes 3 and 4 the redownload flag swaps in
     * the retry variant, so getDownloadErrorResId(3, true) yields download_error_network_retry.
     * Any other code, including 0, falls to the general error message.
     */
    public static int getDownloadErrorResId(int errorCode, boolean redownload) {
        int resId;
        switch (errorCode) {
            case 1:
                resId = R.string.download_error_disk;
                break;
            case 2:
                resId = R.string.download_error_perms;
                break;
            case 3:
                resId = R.string.download_error_network;
                if (redownload) {
                    resId = R.string.download_error_network_retry;
                }
                break;
            case 4:
                resId = R.string.download_error_invalid_download;
                if (redownload) {
                    resId = R.string.download_error_invalid_download_retry;
                }
                break;
            case 5:
                resId = R.string.notification_download_canceled;
                break;
            default:
                resId = R.string.download_error_general;
        }

        return resId;
    }
    
    public static int getDownloadErrorResId(Intent intent, boolean redownload) {
        // A missing extra reads as 0, which lands in the default branch.
        return getDownloadErrorResId(intent.getIntExtra("errorCode", 0), redownload);
    }
    
    public static Intent createDownloadIntent(
            Context context, 
            String url,
            String destination,
            String notificationName,
            String downloadKey,
            int downloadType) {
        Intent intent = new Intent(context, QuranDownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("destination", destination);
        intent.putExtra("notificationName", notificationName);
        intent.putExtra("downloadKey", downloadKey);
        intent.putExtra("downloadType", downloadType);
        intent.setAction("com.talnerio.islamhouse.quran.DOWNLOAD_URL");
        return intent;
    }
}
