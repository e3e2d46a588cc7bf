/*
 * Runs downloads one after another on a single HandlerThread, while start commands, cancellation
 * and stopping happen on the main thread. Each command queues its download, if any, and then a
 * marker that, once reached, lets the service stop unless a newer command arrived. A volatile
 * generation counter is captured when a download is queued and raised by a cancel or by onDestroy.
 * It is checked before the download, between read chunks and between zip entries. download turns
 * the intent into relative paths, fetch writes each one through a .part file, and unzip expands
 * archives. The result is a success or error broadcast, and errors are also saved in AppSettings.
 */
package com.talnerio.islamhouse.quran.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.model.Ayah;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads one URL (or every audio file of an ayah range) per DOWNLOAD_URL start, one start after
 * the other on a worker thread, unzips archives into the destination folder and reports each state
 * to DefaultDownloadReceiver by a local ProgressUpdate broadcast. CANCEL_DOWNLOADS ends the running
 * download and every queued one with error 5.
 */
public class QuranDownloadService extends Service {
    public static final String ACTION_DOWNLOAD_URL = "com.talnerio.islamhouse.quran.DOWNLOAD_URL";
    public static final String ACTION_CANCEL_DOWNLOADS = "com.talnerio.islamhouse.quran.CANCEL_DOWNLOADS";
    public static final String PROGRESS_UPDATE = "com.talnerio.islamhouse.quran.download.ProgressUpdate";
    private static final int NOTIFICATION_ID = 4;
    /**
     * Two retries after the first try, so at most three attempts per file on IOException.
     */
    private static final int RETRIES = 2;

    private HandlerThread thread;
    private Handler worker;
    private Handler main;
    /**
     * Written on the main thread and read on the worker, hence volatile.
     */
    private volatile int generation;
    /**
     * The newest start id, written and read on the main thread, because the markers post back
     * there.
     */
    private int lastStartId;

    /**
     * A failed download: code is the errorCode DownloadUtils reads.
     */
    private static class DownloadException extends Exception {
        final int code;

        DownloadException(int code) {
            this.code = code;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("QuranDownloadService");
        thread.start();
        worker = new Handler(thread.getLooper());
        main = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        lastStartId = startId;
        if (intent != null && ACTION_CANCEL_DOWNLOADS.equals(intent.getAction())) {
            // Every download captured before this, queued or running, fails with 5 at its next
            // check; downloads queued later capture the new value and run.
            generation++;
        } else if (intent != null && ACTION_DOWNLOAD_URL.equals(intent.getAction())) {
            // Progress -1 gives an indeterminate bar until bytes arrive.
            startForeground(NOTIFICATION_ID, buildNotification(intent.getStringExtra("notificationName"), -1));
            final int current = generation;
            worker.post(new Runnable() {
                @Override
                public void run() {
                    download(intent, current);
                }
            });
        }
        // Queued after this command's download, so it runs only once that download has finished.
        // stopSelfResult stops the service only if startId is still the newest, so later commands
        // keep it alive.
        worker.post(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the newest command's marker drops foreground; earlier ones leave
                        // the notification up for downloads still queued.
                        if (startId == lastStartId) {
                            stopForeground(true);
                        }
                        stopSelfResult(startId);
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // quit drops queued work; a download already running ends with 5 at its next check.
        generation++;
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification(String title, int progress) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHAT_HEAD_ID")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, Math.max(progress, 0), progress < 0);
        return builder.build();
    }

    private Intent progressIntent(int type, String state) {
        Intent intent = new Intent(PROGRESS_UPDATE);
        intent.putExtra("downloadType", type);
        intent.putExtra("state", state);
        return intent;
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void download(Intent intent, int current) {
        int type = intent.getIntExtra("downloadType", 0);
        String name = intent.getStringExtra("notificationName");
        try {
            if (current != generation) {
                // A download queued before a cancel ends here, before any network work.
                throw new DownloadException(5);
            }
            String url = intent.getStringExtra("url");
            File destination = new File(intent.getStringExtra("destination"));
            Ayah start = (Ayah) intent.getSerializableExtra("startVerse");
            Ayah end = (Ayah) intent.getSerializableExtra("endVerse");
            List<String> paths = new ArrayList<>();
            // Range mode treats url as a base. From 2:5 to 3:2 it lists "2/5.mp3" through sura 2's
            // last ayah, then "3/1.mp3" and "3/2.mp3"; gapless lists only "002.mp3" and "003.mp3",
            // each once. Files already present are skipped, so an empty list sends success at
            // once.
            if (start != null && end != null) {
                boolean gapless = intent.getBooleanExtra("isGapless", false);
                for (int sura = start.getSura(); sura <= end.getSura(); sura++) {
                    int first = sura == start.getSura() ? start.getAyah() : 1;
                    int last = sura == end.getSura() ? end.getAyah() : PageLookup.getAyahCount(sura);
                    for (int ayah = first; ayah <= last; ayah++) {
                        String path = gapless ? String.format(Locale.US, "%03d.mp3", sura) : sura + "/" + ayah + ".mp3";
                        if (!paths.contains(path) && !new File(destination, path).exists()) {
                            paths.add(path);
                        }
                    }
                }
            } else {
                // The text after the last '/' becomes the path and the rest, slash included, the
                // base, so url + path rebuilds the same URL.
                String fileName = url.substring(url.lastIndexOf('/') + 1);
                paths.add(fileName);
                url = url.substring(0, url.length() - fileName.length());
            }
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                File file = new File(destination, path);
                String output = intent.getStringExtra("outputFileName");
                // Renames a non-zip download; for a zip the name goes to unzip instead.
                if (output != null && !path.endsWith(".zip")) {
                    file = new File(destination, output);
                }
                // A failure here skips the remaining paths and goes to the error broadcast; files
                // fetched earlier stay.
                fetch(url + path, file, type, name, current, i, paths.size());
                if (path.endsWith(".zip")) {
                    unzip(file, destination, output, type, current);
                }
            }
            send(progressIntent(type, "success"));
        } catch (DownloadException e) {
            AppSettings settings = AppSettings.getInstance();
            // Codes as thrown here: 1 write or rename failed, 2 security error, 3 network failure
            // after retries, 4 non-200 response or unreadable archive, 5 cancelled.
            settings.setLastDownloadError(e.code);
            settings.setLastDownloadItem(intent.getStringExtra("downloadKey"));
            Intent error = progressIntent(type, "error");
            error.putExtra("errorCode", e.code);
            send(error);
        }
    }

    /**
     * Downloads url into file through a ".part" file, retrying network failures RETRIES times.
     * Progress is that of the file, or of the file count when there are several.
     */
    private void fetch(String url, File file, int type, String name, int current, int index, int count)
            throws DownloadException {
        for (int attempt = 0; ; attempt++) {
            // Bytes go to the .part file first, so a file appears under its final name only once
            // complete, and the exists() check in range mode skips only finished files.
            File part = new File(file.getPath() + ".part");
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Not retried: DownloadException is not an IOException, so it reaches the catch
                // below and is rethrown.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new DownloadException(4);
                }
                // -1 when the server sends no length.
                long total = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out;
                try {
                    // A file that cannot be opened for writing maps to 1.
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(part);
                } catch (IOException e) {
                    throw new DownloadException(1);
                } catch (SecurityException e) {
                    throw new DownloadException(2);
                }
                try {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    // -2 matches no real value, so the first chunk always reports, even an unknown
                    // -1.
                    int lastProgress = -2;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (current != generation) {
                            throw new DownloadException(5);
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        // With several files, progress is the share finished before this one, for
                        // example index 3 of 8 gives 37. With one file it is the byte share
                        // (512000 of 2048000 gives 25), or -1 when the length is unknown. Only
                        // changes are sent.
                        int progress = count > 1 ? index * 100 / count
                                : total > 0 ? (int) (done * 100 / total) : -1;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            Intent downloading = progressIntent(type, "downloading");
                            downloading.putExtra("progress", progress);
                            downloading.putExtra("downloadedSize", done);
                            downloading.putExtra("totalSize", total);
                            send(downloading);
                            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
                                    buildNotification(name, progress));
                        }
                    }
                } finally {
                    // Closed on every path, so the .part file can then be renamed or deleted.
                    out.close();
                    in.close();
                }
                // A failed rename also maps to 1.
                if (!part.renameTo(file)) {
                    throw new DownloadException(1);
                }
                return;
            } catch (IOException e) {
                // The partial file is dropped and the next attempt restarts from zero after an
                // errorWillRetry notice; after the third attempt the code is 3.
                part.delete();
                if (attempt >= RETRIES) {
                    throw new DownloadException(3);
                }
                Intent retry = progressIntent(type, "errorWillRetry");
                retry.putExtra("errorCode", 3);
                send(retry);
            } catch (DownloadException e) {
                // Cancellation (5) and a bad status (4) remove the partial file and are never
                // retried.
                part.delete();
                throw e;
            } finally {
                // Each attempt disconnects its own connection, whatever the outcome.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Extracts every entry of zip into folder (a single entry is named output when it is set), then
     * deletes the archive.
     */
    private void unzip(File zip, File folder, String output, int type, int current) throws DownloadException {
        // The archive is deleted in the finally block whether extraction succeeded, failed or was
        // cancelled.
        try (ZipFile zipFile = new ZipFile(zip)) {
            List<? extends ZipEntry> entries = Collections.list(zipFile.entries());
            for (int i = 0; i < entries.size(); i++) {
                if (current != generation) {
                    throw new DownloadException(5);
                }
                ZipEntry entry = entries.get(i);
                // Without output, each entry keeps its own relative path under folder.
                File file = new File(folder, output != null ? output : entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (InputStream in = zipFile.getInputStream(entry);
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
                Intent processing = progressIntent(type, "processing");
                // Counts entries, not bytes; for example, the 3rd of 4 entries gives 75.
                processing.putExtra("progress", (i + 1) * 100 / entries.size());
                processing.putExtra("processedFiles", i + 1);
                processing.putExtra("totalFiles", entries.size());
                send(processing);
            }
        } catch (IOException e) {
            // An archive that cannot be read or extracted maps to 4.
            throw new DownloadException(4);
        } finally {
            zip.delete();
        }
    }
}
