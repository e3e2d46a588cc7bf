/*
 * Listens for download broadcasts of one download type and shows their progress. onReceive drops
 * broadcasts of other types or with no state, marks the download active, clears queued messages
 * and puts the newest one first on a Handler. The Handler then acts on the state. Success and
 * error close the dialog and notify the listener. Downloading, processing and retry states go to a
 * ProgressCallback listener if there is one; otherwise they update a built-in ProgressDialog. Call
 * setCancelable before setListener, since the dialog reads that flag only when it is created.
 */
package com.talnerio.islamhouse.quran.service.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.service.QuranDownloadService;

import java.text.DecimalFormat;

public class DefaultDownloadReceiver extends BroadcastReceiver {

    /**
     * Compared with the broadcast's "downloadType" extra, which reads as 0 when it is missing.
     */
    private int downloadType = -1;

    private ProgressDialog progressDialog = null;

    private Context context = null;

    private DownloadCallback listener;

    /**
     * Set true by any matching broadcast; only showRetryMessage sets it back to false.
     */
    private boolean downloading = false;

    private boolean cancelable = false;

    public DefaultDownloadReceiver(Context context, int downloadType) {
        this.context = context;
        this.downloadType = downloadType;
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this receiver. Messages that arrive while no listener is set are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (listener == null) {
                return;
            }

            Intent intent = (Intent) msg.obj;
            String state = intent.getStringExtra("state");

            if ("success".equals(state)) {
                dismissDialog();
                listener.onSuccess();
            } else if ("error".equals(state)) {
                int errorResId = DownloadUtils.getDownloadErrorResId(intent, true);
                
                dismissDialog();
                listener.onError(errorResId);
                
            } else if ("downloading".equals(state)) {
            	
                int progress = intent.getIntExtra("progress", -1);
		        long downloadedSize = intent.getLongExtra("downloadedSize", -1);
		        long totalSize = intent.getLongExtra("totalSize", -1);
		        
		        // A listener implementing ProgressCallback takes over all progress display; a
		        // plain DownloadCallback relies on the built-in dialog.
		        if (listener instanceof ProgressCallback) {
		        	((ProgressCallback)listener).onDownloading(progress, downloadedSize, totalSize);
		        } else {
		        	updateDownloading(progress, downloadedSize, totalSize);
		        }
		        
            } else if ("processing".equals(state)) {
            	
		        int progress = intent.getIntExtra("progress", -1);
		        int processedFiles = intent.getIntExtra("processedFiles", 0);
		        int totalFiles = intent.getIntExtra("totalFiles", 0);
		        
		        if (listener instanceof ProgressCallback) {
		        	((ProgressCallback)listener).onProcessing(progress, processedFiles, totalFiles);
		        } else {
		        	updateProcessing(progress, processedFiles, totalFiles);
		        }
		        
            } else if ("errorWillRetry".equals(state)) {
            	
                int errorResId = DownloadUtils.getDownloadErrorResId(intent, true);
                
                if (listener instanceof ProgressCallback) {
                	((ProgressCallback)listener).onRetry(errorResId);
	        	} else {
	        		showRetryMessage(errorResId);
	        	}
            }
        }
    };

    /**
     * Shows the retry error text in the dialog, creating the dialog if needed, and clears the
     * downloading flag.
     */
    private void showRetryMessage(int messageResId) {
        ensureDialog();

        if (progressDialog != null) {
            progressDialog.setMessage(context.getString(messageResId));
            showDialog();
        }

        downloading = false;
    }

    private void updateProcessing(int progress, int processedFiles, int totalFiles) {
        ensureDialog();
        if (progressDialog != null) {
            // A progress of -1, which is the value when the extra is missing, switches the bar to
            // indeterminate with only the title text.
            if (progress == -1) {
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(context.getString(R.string.extracting_title));
                showDialog();
            } else {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(progress);
                progressDialog.setMessage(context.getString(R.string.extracting_title));
                String message = context.getString(R.string.process_progress) + " " + processedFiles + " / " + totalFiles;
                progressDialog.setMessage(message);
                showDialog();
            }
        }
    }

    private void updateDownloading(int progress, long downloadedSize, long totalSize) {
        if (progressDialog == null) {
            ensureDialog();
        }

        if (progressDialog != null) {
            if (progress == -1) {
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(context.getString(R.string.downloading_title));
                showDialog();
            } else {
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgress(progress);
                DecimalFormat twoDForm = new DecimalFormat("###.00");
                // Byte counts are divided by 1048576. For example, 5242880 bytes gives "5.00 MB",
                // and because the "###.00" pattern needs no integer digit, 524288 bytes gives ".50
                // MB".
                String downloadedSizeText = twoDForm.format(downloadedSize * 1.0 / (1024 * 1024)) + " MB";
                String totalSizeText = twoDForm.format(totalSize * 1.0 / (1024 * 1024)) + " MB";
                String message;
                message = String.format(context.getString(R.string.download_progress), downloadedSizeText, totalSizeText);
                message = context.getString(R.string.download_progress) + " " + downloadedSizeText + "/ " + totalSizeText;
                progressDialog.setMessage(message);
                showDialog();
            }
        }
    }


    /**
     * Asks QuranDownloadService to cancel by starting it with the CANCEL_DOWNLOADS action.
     */
    private void cancelDownload() {
        Intent intent = new Intent(context, QuranDownloadService.class);
        intent.setAction("com.talnerio.islamhouse.quran.CANCEL_DOWNLOADS");
        context.startService(intent);
    }

    /**
     * Errors from dismissing are caught and printed. The field is cleared either way, so the next
     * update builds a new dialog.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }

    /**
     * The cancelable flag is read only here, at creation. When it is set, both cancelling the
     * dialog and pressing its negative button call cancelDownload.
     */
    private void ensureDialog() {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(cancelable);
            if (cancelable) {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        cancelDownload();
                    }
                });

                progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelDownload();
                    }
                });
            }
            progressDialog.setTitle(R.string.downloading_title);
            progressDialog.setMessage(context.getString(R.string.downloading_message));
        }
    }

    private void showDialog() {
        // Skips show() when the dialog is already visible, so repeated progress updates do not
        // show it again.
        if (progressDialog != null && !progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null listener closes and discards the dialog. A non-null listener creates the dialog but
     * does not show it until the first state arrives.
     */
    public void setListener(DownloadCallback listener) {
        this.listener = listener;
        if (this.listener == null && progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        } else if (this.listener != null) {
            ensureDialog();
        }
    }

    /**
     * Affects only dialogs created after this call.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isDownloading() {
        return downloading;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }

        int currentDownloadType = intent.getIntExtra("downloadType", 0);
        String state = intent.getStringExtra("state");

        if (downloadType == currentDownloadType && state != null) {

            downloading = true;

            Message message = handler.obtainMessage();
            message.obj = intent;
            // Clearing pending messages before posting at the front of the queue means a burst of
            // broadcasts is reduced to the latest state.
            handler.removeCallbacksAndMessages(null);
            handler.sendMessageAtFrontOfQueue(message);
        }
    }

    public interface DownloadCallback {
        void onSuccess();

        void onError(int resId);
    }

    /**
     * Listeners implementing this interface take over the downloading, processing and retry states
     * that would otherwise update the dialog.
     */
    public interface ProgressCallback extends DownloadCallback {
        void onDownloading(int progress, long downloadedSize, long totalSize);

        void onProcessing(int progress, int processedFiles, int totalFiles);

        void onRetry(int resId);
    }

}
