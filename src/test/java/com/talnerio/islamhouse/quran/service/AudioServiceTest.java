/*
 * Drives AudioService with start intents under Robolectric and records the status and position it
 * broadcasts locally. Each audio file is registered with ShadowMediaPlayer as 1000 ms long with 10
 * ms preparation. Playback advances only as the main looper is idled in virtual time. One scripted
 * run of play, pause, resume and skip is checked against the sequence of distinct updates.
 */
package com.talnerio.islamhouse.quran.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.service.util.PageRangeTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Kept as "status sura:ayah" strings, with consecutive repeats dropped.
     */
    private final List<String> updates = new ArrayList<>();
    private ServiceController<AudioService> service;
    /**
     * Increased per command so each start has its own start id.
     */
    private int startId;

    private void send(String action, Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioService.class)
                .setAction("com.talnerio.islamhouse.quran.action." + action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // The same controller gets every command, so they all reach one service instance.
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** 2:1..2:2 of a gapped reciter: 1:1 (basmallah) first, then each ayah; SKIP, PAUSE and resume. */
    @Test
    public void playbackMovesFromAyahToAyahAndStopsAtTheRangeEnd() {
        Context context = RuntimeEnvironment.getApplication();
        String template = "/audio/r/%d/%d.mp3";
        for (String file : new String[]{"1/1", "2/1", "2/2"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/audio/r/" + file + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(1000, 10));
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String update = intent.getIntExtra("status", -1) + " " + intent.getIntExtra("sura", 0) + ":"
                        + intent.getIntExtra("ayah", 0);
                // Repeated broadcasts with an unchanged status and ayah are collapsed into one
                // entry.
                if (updates.isEmpty() || !updates.get(updates.size() - 1).equals(update)) {
                    updates.add(update);
                }
            }
        }, new IntentFilter(AudioService.AUDIO_UPDATE));
        // The task spans 2:1 to 2:2; its file paths follow the template, e.g. 2:1 resolves to
        // /audio/r/2/1.mp3.
        PageRangeTask task = new PageRangeTask(template, new Ayah(2, 1), 2, "/audio/r");
        task.setRange(new Ayah(2, 1), new Ayah(2, 2));
        Intent extras = new Intent();
        extras.putExtra(AudioService.EXTRA_PLAY_INFO, task);
        extras.putExtra("com.talnerio.islamhouse.quran.IGNORE_IF_PLAYING", true);
        service = Robolectric.buildService(AudioService.class).create();

        // 1500 ms covers 1:1 and part of 2:1; the first update is already "1 2:1", so 1:1 is not
        // reported as its own position.
        send("PLAYBACK", extras);
        play(1500);
        send("PAUSE", null);
        play(2000);
        send("PLAYBACK", null);
        play(200);
        send("SKIP", null);
        play(1500);
        // Status 2 follows PAUSE, resume returns to 1, SKIP moves to 2:2, and 0 comes when the
        // range ends.
        assertEquals(List.of("1 2:1", "2 2:1", "1 2:1", "1 2:2", "0 2:2"), updates);
    }
}
