/*
 * Drives the reader's recitation end to end under Robolectric. Each test starts the app against
 * the fixture's served folder, opens Ali 'Imran, registers stub audio with the shadow media
 * player, then taps the audio bar or sends media keys. Progress is read in two ways: the audio
 * bar's mode number, and which ayah box on the shown page image is highlighted. Waits go through
 * the fixture's until and frames, which also start any service the app has asked for. Each test
 * sets home and pager before the helpers that use them run.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.model.PageCoordinate;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.service.AudioService;
import com.talnerio.islamhouse.quran.ui.widgets.AudioStatusBar;
import com.talnerio.islamhouse.quran.ui.widgets.HighlightingImageView;
import com.talnerio.islamhouse.quran.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReaderAudioTest {
    /**
     * A new temporary folder for each test; its after() stops the download server that start()
     * brought up.
     */
    @Rule
    public final ReaderFixture app = new ReaderFixture();
    /**
     * Set by each test from app.start(); recitation() reads the base URL from it, so audio can be
     * registered only after the start.
     */
    private HomeActivity home;
    private PagerFragment pager;

    /** Each recitation file the server streams plays for a second. */
    private void recitation(String... files) {
        for (String file : files) {
            // Keys are full streamed URLs, so these paths must match what the player requests;
            // MediaInfo(1000, 0) gives each file one second of playback and no preparation delay,
            // which is why the highlight moves on about once a second.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getBaseUrl(home) + "audio/" + file),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    private void tapBar(int description) {
        AudioStatusBar bar = pager.getView().findViewById(R.id.audio_area);
        app.tapDescribed(bar, description);
    }

    /** The n-th ayah of the page is the highlighted one. */
    private int highlighted() {
        HighlightingImageView image = app.shown().findViewById(R.id.page_image);
        PageCoordinate bounds = image.getYBoundsForCurrentHighlight();
        // No highlight at all yields -1, the value a stop is checked against.
        if (bounds == null) return -1;
        // Compares the highlight's top with the top of each of the first nine boxes from box(1024,
        // n), mapped through the image matrix, shifted by the top padding, and allowed one pixel
        // of rounding; for example, n = 1 has its top at 81 + 81 = 162 image pixels before
        // mapping.
        for (int n = 0; n < 9; n++) {
            float[] point = {0, ReaderFixture.box(1024, n)[1]};
            image.getImageMatrix().mapPoints(point);
            if (Math.abs(point[1] + image.getPaddingTop() - bounds.getTop()) <= 1) return n;
        }
        // -2 marks a highlight that matches none of the nine boxes, so it never satisfies a wait
        // for an index.
        return -2;
    }

    /** A reciter chosen, play (none without network), pause, play, skip, rewind, repeat and stop; the highlight follows. */
    @Test
    public void recitationPlaysAndTheHighlightFollows() throws Exception {
        home = app.start();
        pager = app.openSura("Sura Ali 'Imran");
        recitation("husary/1/1.mp3", "husary/3/1.mp3", "husary/3/2.mp3", "husary/3/3.mp3", "husary/3/4.mp3");
        TextView reciter = pager.getView().findViewById(R.id.btn_players_name_audio);
        AppDriver.tap(reciter);
        // Row 1 of the reciter list is the reciter asserted below, and it is stored as default
        // reciter 1.
        ReaderFixture.pick(1);
        assertEquals("Mahmoud Khalil Al-Husary", reciter.getText().toString());
        assertEquals(1, AppSettings.getInstance().getDefaultReciter());

        // Only this tap runs with no active network, so it ends in the network toast and the next
        // tap plays.
        app.offline(() -> AppDriver.tap(pager.getView().findViewById(R.id.btn_play_audio)));
        assertEquals(home.getString(R.string.download_error_network), ShadowToast.getTextOfLatestToast());
        AppDriver.tap(pager.getView().findViewById(R.id.btn_play_audio));
        app.until(() -> highlighted() == 1);
        AudioStatusBar bar = pager.getView().findViewById(R.id.audio_area);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tapBar(R.string.audiobar_pause);
        // Two rounds of frames let the pause reach the player before mode 4 and the unchanged
        // highlight are checked.
        app.frames();
        app.frames();
        assertEquals(4, bar.getCurrentMode());
        assertEquals(1, highlighted());
        tapBar(R.string.audiobar_play);
        app.until(() -> highlighted() == 2);
        tapBar(R.string.audiobar_next);
        app.until(() -> highlighted() == 3);
        tapBar(R.string.audiobar_previous);
        app.until(() -> highlighted() == 2);
        tapBar(R.string.audiobar_repeat);
        // runServices first hands the repeat command to the service; then 1.5 s pass, longer than
        // one file, yet the highlight must still be on box 2 because that file plays again.
        app.runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(2, highlighted());
        app.until(() -> highlighted() == 3);
        // Stop clears the highlight and returns the bar to mode 1.
        tapBar(R.string.audiobar_stop);
        app.until(() -> highlighted() == -1);
        assertEquals(1, bar.getCurrentMode());
    }

    /** A headset's key, as the system hands it on (a MEDIA_BUTTON broadcast). */
    private void mediaKey(int code) {
        // Each key goes out as a down event and an up event, each in its own MEDIA_BUTTON
        // broadcast.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            home.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        }
        AppDriver.idle();
    }

    /** While a recitation plays, a media key that the app does not map changes nothing; play/pause pauses it. */
    @Test
    public void mediaKeysReachThePlayer() throws Exception {
        home = app.start();
        pager = app.openSura("Sura Ali 'Imran");
        recitation("husary/1/1.mp3", "husary/3/1.mp3", "husary/3/2.mp3", "husary/3/3.mp3");
        AppDriver.tap(pager.getView().findViewById(R.id.btn_players_name_audio));
        ReaderFixture.pick(1);
        AppDriver.tap(pager.getView().findViewById(R.id.btn_play_audio));
        app.until(() -> highlighted() == 1);
        AudioStatusBar bar = pager.getView().findViewById(R.id.audio_area);

        mediaKey(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // Checked before until(), because until() runs services and would drain any queued start.
        assertNull(shadowOf(home.getApplication()).peekNextStartedService());
        app.until(() -> highlighted() == 2);
        assertEquals(3, bar.getCurrentMode());

        mediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // peek leaves the intent queued, so the frames() below starts AudioService with it and the
        // pause lands (mode 4).
        Intent key = shadowOf(home.getApplication()).peekNextStartedService();
        assertEquals(AudioService.class.getName(), key.getComponent().getClassName());
        assertEquals("com.talnerio.islamhouse.quran.action.PLAYBACK", key.getAction());
        app.frames();
        assertEquals(4, bar.getCurrentMode());
        assertEquals(2, highlighted());
    }

    /** A gapless reciter's timings are downloaded only once the prompt is accepted; cancel downloads nothing (on a wider phone). */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void gaplessReciterAsksBeforeDownloadingItsTimings() throws Exception {
        // build() fills a new folder; the timings database is then added under audio/minshawi
        // before the app starts against that folder.
        File folder = app.build(app.newFolder());
        File timings = new File(folder, "audio/minshawi/timings.db");
        timings.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(timings, null);
        db.execSQL("CREATE TABLE timings(sura INTEGER, ayah INTEGER, time INTEGER)");
        // Nine rows for sura 3, where ayah k starts at (k - 1) * 1000 ms, so ayah 3 starts at 2000
        // ms in the single 9000 ms file registered below.
        for (int ayah = 1; ayah <= 9; ayah++) {
            db.execSQL("INSERT INTO timings VALUES(3, ?, ?)", new Object[]{ayah, (ayah - 1) * 1000});
        }
        db.close();
        home = app.start(folder);
        pager = app.openSura("Sura Ali 'Imran");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FileUtils.getBaseUrl(home) + "audio/minshawi/003.mp3"),
                new ShadowMediaPlayer.MediaInfo(9000, 0));
        AppDriver.tap(pager.getView().findViewById(R.id.btn_players_name_audio));
        ReaderFixture.pick(2);
        AudioStatusBar bar = pager.getView().findViewById(R.id.audio_area);
        // Where the app stores the downloaded timings; its absence after cancel shows that nothing
        // was fetched.
        File local = new File(FileUtils.getStoragePath(home) + "audio/minshawi/timings.db");
        AppDriver.tap(pager.getView().findViewById(R.id.btn_play_audio));
        app.frames();
        // The first play shows the download prompt as mode 5 instead of starting audio.
        assertEquals(5, bar.getCurrentMode());
        assertEquals(home.getString(R.string.audiobar_download_prompt), AppDriver.texts(bar).get(0));
        tapBar(R.string.audiobar_cancel);
        app.frames();
        assertEquals(1, bar.getCurrentMode());
        assertFalse(local.exists());

        // A second play brings the prompt back; accepting it downloads the timings, and playback
        // then moves the highlight.
        tapBar(R.string.audiobar_play);
        app.frames();
        tapBar(R.string.audiobar_accept);
        app.until(() -> highlighted() == 2);
        assertTrue(local.exists());
        assertEquals(3, bar.getCurrentMode());
    }
}
