/*
 * Robolectric test of QuranDownloadService against an in-process DownloadServer on a loopback
 * port. setUp fills the server folder with a two-entry zip and a three-byte search.db, points the
 * download base URL preference at the server, and listens for PROGRESS_UPDATE broadcasts through a
 * DefaultDownloadReceiver. Tests queue commands with start(), block in await() until the
 * receiver's callback fires, then check the files and the error state stored in AppSettings. The
 * callback and the tests share successes and lastError, so a test resets the field it waits on
 * before waiting a second time.
 */
package com.talnerio.islamhouse.quran.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.service.util.DefaultDownloadReceiver;
import com.talnerio.islamhouse.quran.service.util.DownloadUtils;
import com.talnerio.islamhouse.quran.stub.DownloadServer;
import com.talnerio.islamhouse.quran.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class QuranDownloadServiceTest {
    /**
     * TemporaryFolder deletes both the server and local folders after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Context context;
    private DownloadServer server;
    private File destination;
    private ServiceController<QuranDownloadService> service;
    /**
     * Each start() passes a new, increasing start id, as successive real start commands would
     * carry.
     */
    private int startId;
    private int successes;
    private int lastError;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File folder = tmp.newFolder("server");
        new File(folder, "fonts").mkdirs();
        // Each entry's content is its own name in bytes, giving the service's unzip step two small
        // files to extract.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, "fonts/p.zip")))) {
            for (String name : new String[]{"QCF_P001.TTF", "QCF_BSML.TTF"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes());
            }
        }
        Files.write(new File(folder, "search.db").toPath(), new byte[]{1, 2, 3});
        // Port 0 lets the system pick a free port, which getBaseUrl() then reports.
        server = new DownloadServer(0, folder);
        server.start();
        AppSettings.getInstance().putString(R.string.pref_download_base_url, server.getBaseUrl());
        destination = tmp.newFolder("local");
        DefaultDownloadReceiver receiver = new DefaultDownloadReceiver(context, 1);
        receiver.setListener(new DefaultDownloadReceiver.DownloadCallback() {
            @Override
            public void onSuccess() {
                successes++;
            }

            @Override
            public void onError(int resId) {
                lastError = resId;
            }
        });
        // LocalBroadcastManager delivers in-process, so the service's progress broadcasts reach
        // this receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(QuranDownloadService.PROGRESS_UPDATE));
        service = Robolectric.buildService(QuranDownloadService.class).create();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent download(String path) {
        // The key "PAGES_DOWNLOAD_KEY" is what the failure test expects to find stored as the last
        // download item.
        return DownloadUtils.createDownloadIntent(context, FileUtils.getBaseUrl(context) + path,
                destination.getPath(), "data", "PAGES_DOWNLOAD_KEY", 1);
    }

    private void start(Intent intent) {
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private void await(boolean error) throws Exception {
        // Waits on whichever counter matters, so a value left from an earlier wait would end the
        // next wait at once.
        AppDriver.idleUntil(() -> error ? lastError != 0 : successes != 0);
    }

    @Test
    public void downloadsUnzipArchivesAndNameTheirOutput() throws Exception {
        start(download("fonts/p.zip"));
        await(false);
        assertEquals(1, successes);
        assertTrue(new File(destination, "QCF_P001.TTF").exists());
        assertTrue(new File(destination, "QCF_BSML.TTF").exists());
        // After unzipping, only the extracted entries remain and the archive itself is gone.
        assertFalse(new File(destination, "p.zip").exists());

        Intent search = download("search.db");
        // With outputFileName set, the plain file lands as quran.ar.db rather than under its
        // server name.
        search.putExtra("outputFileName", "quran.ar.db");
        successes = 0;
        start(search);
        await(false);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(destination, "quran.ar.db").toPath()));
    }

    @Test
    public void failuresReportTheirCodeAndAreStored() throws Exception {
        start(download("missing.zip"));
        await(true);
        assertEquals(R.string.download_error_invalid_download_retry, lastError);
        // The server answers the missing file with 404, which is stored as error code 4 together
        // with the item key.
        assertEquals(4, AppSettings.getInstance().getLastDownloadError());
        assertEquals("PAGES_DOWNLOAD_KEY", AppSettings.getInstance().getLastDownloadItem());

        // With the server stopped, the next request fails as a network error and leaves no partial
        // file at the destination.
        server.stop();
        lastError = 0;
        start(download("search.db"));
        await(true);
        assertEquals(R.string.download_error_network_retry, lastError);
        assertFalse(new File(destination, "search.db").exists());
    }

    @Test
    public void cancelEndsTheQueuedDownloads() throws Exception {
        start(download("fonts/p.zip"));
        start(download("search.db"));
        // The cancel arrives while both downloads are still queued, so the single report is the
        // cancel notice, stored as code 5.
        start(new Intent(context, QuranDownloadService.class).setAction(QuranDownloadService.ACTION_CANCEL_DOWNLOADS));
        await(true);
        assertEquals(R.string.notification_download_canceled, lastError);
        assertEquals(5, AppSettings.getInstance().getLastDownloadError());
        assertFalse(new File(destination, "search.db").exists());
    }
}
