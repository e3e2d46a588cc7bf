/*
 * Drives one MediaPlayer through a recitation in response to start commands, while player
 * callbacks, the focus controller and a polling Runnable read and change the same fields.
 * onStartCommand maps each action to pause, resume, move, stop or a fresh play. play prepares the
 * player asynchronously, and onPrepared starts it only if status is still 1. In per-ayah mode
 * onCompletion goes from basmallah to ayah, then repeats or moves on. In gapless mode the 100 ms
 * tracker moves the current ayah as the position passes each start time. stop releases everything,
 * broadcasts status 0 and ends the service.
 */
package com.talnerio.islamhouse.quran.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.database.TimingsDatabase;
import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.service.util.AbstractQuranTask;
import com.talnerio.islamhouse.quran.service.util.AudioFocusCallback;
import com.talnerio.islamhouse.quran.service.util.AudioFocusController;
import com.talnerio.islamhouse.quran.service.util.AudioIntentReceiver;
import com.talnerio.islamhouse.quran.service.util.RetryCounter;

/**
 * Plays an AbstractQuranTask ayah after ayah (one file per ayah, with 1:1 before the first ayah of a
 * sura but 1 and 9) or a gapless sura file, whose ayahs it follows with the timing database. Every
 * change is broadcast locally as AudioUpdate: status (0 stopped, 1 playing, 2 paused), sura, ayah.
 */
public class AudioService extends Service implements AudioFocusCallback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Action names are this prefix plus a suffix such as PLAYBACK, PAUSE or SKIP, and
     * onStartCommand compares against them.
     */
    public static final String ACTION = "com.talnerio.islamhouse.quran.action.";
    public static final String AUDIO_UPDATE = "com.talnerio.islamhouse.quran.audio.AudioUpdate";
    public static final String EXTRA_PLAY_INFO = "com.talnerio.islamhouse.quran.PLAY_INFO";
    public static final String EXTRA_REPEAT_INFO = "com.talnerio.islamhouse.quran.REPEAT_INFO";
    private static final String IGNORE_IF_PLAYING = "com.talnerio.islamhouse.quran.IGNORE_IF_PLAYING";
    private static final int NOTIFICATION_ID = 5;

    private MediaPlayer player;
    private AbstractQuranTask task;
    /** Kept across playbacks: the repeat count is set from the audio bar, also while stopped. */
    private static RetryCounter repeat;
    private AudioFocusController focus;
    private AudioIntentReceiver noisyReceiver;
    /**
     * Created on the thread that constructs the service, so the tracker runs on that thread's
     * looper alongside the player callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * It is already 1 while the player is still preparing. onPrepared starts playback only if it
     * is still 1, so a pause during preparation (status 2) keeps the player from starting.
     */
    private int status = 0;
    /**
     * True once onPrepared has run for the current player and cleared by release. pause and resume
     * call into the player only when it is set.
     */
    private boolean prepared;
    /**
     * True while 1:1 plays ahead of the chosen ayah; onCompletion then plays the ayah itself
     * instead of advancing.
     */
    private boolean basmallah;
    /**
     * Set only when a focus loss paused playback, so onFocusGained resumes that pause but not one
     * made by the user.
     */
    private boolean pausedByFocus;
    /** Gapless: the sura in the player and the start time of each of its ayahs (index = ayah). */
    private int loadedSura = -1;
    private int[] timings;

    /**
     * Reposts itself every 100 ms during gapless playback; pause and release remove it.
     */
    private final Runnable tracker = new Runnable() {
        @Override
        public void run() {
            trackGaplessAyah();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        focus = new AudioFocusController(this, this);
        noisyReceiver = new AudioIntentReceiver();
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(
                new ComponentName(this, AudioIntentReceiver.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every command, even one that ends up stopping the service below.
        startForeground(NOTIFICATION_ID, buildNotification());
        String action = intent == null ? null : intent.getAction();
        // PLAYBACK without a task toggles: it pauses while playing and otherwise resumes. With a
        // task and IGNORE_IF_PLAYING, it resumes a paused playback or just re-broadcasts a running
        // one. In every other case it drops the old player and starts the new task.
        if ((ACTION + "PLAYBACK").equals(action)) {
            AbstractQuranTask newTask = (AbstractQuranTask) intent.getSerializableExtra(EXTRA_PLAY_INFO);
            if (newTask == null && status == 1) {
                pause();
            } else if (newTask == null || (status == 2 && intent.getBooleanExtra(IGNORE_IF_PLAYING, false))) {
                resume();
            } else if (status == 1 && intent.getBooleanExtra(IGNORE_IF_PLAYING, false)) {
                broadcast(status);
            } else {
                release();
                task = newTask;
                // true, so a first ayah of a sura gets the basmallah first.
                play(true);
            }
        } else if ((ACTION + "PLAY").equals(action)) {
            resume();
        } else if ((ACTION + "PAUSE").equals(action)) {
            pause();
        } else if ((ACTION + "STOP").equals(action)) {
            stop();
        } else if ((ACTION + "SKIP").equals(action)) {
            move(true);
        } else if ((ACTION + "REWIND").equals(action)) {
            move(false);
        } else if ((ACTION + "UPDATE_REPEAT").equals(action)) {
            // Replaces the shared counter in any state; with no task loaded the service then stops
            // itself below.
            repeat = (RetryCounter) intent.getSerializableExtra(EXTRA_REPEAT_INFO);
        } else if ((ACTION + "CONNECT").equals(action) && task != null) {
            broadcast(status);
        }
        // Any command that leaves no task stops the service, for example STOP, a repeat update
        // while idle, or an unknown action.
        if (task == null) {
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // stop broadcasts status 0 before teardown, so listeners hear of the end when the system
        // destroys the service.
        if (task != null) {
            stop();
        }
        unregisterReceiver(noisyReceiver);
        ((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(
                new ComponentName(this, AudioIntentReceiver.class));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private android.app.Notification buildNotification() {
        Intent open = new Intent(this, HomeActivity.class);
        // A negative id means none (the default is -1), and HomeActivity then gets no khatmah
        // extra.
        if (task != null && task.getKhatmahId() >= 0) {
            open.putExtra("KHATMAH_EXTRA", task.getKhatmahId());
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Voice")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (task != null) {
            // Shown as sura and ayah joined by a colon, for example "2:255".
            builder.setContentText(task.getSura() + ":" + task.getAyahNumber());
        }
        return builder.build();
    }

    private void broadcast(int newStatus) {
        // Recording status here means every broadcast state is also the stored one.
        status = newStatus;
        Intent intent = new Intent(AUDIO_UPDATE);
        intent.putExtra("status", newStatus);
        if (task != null) {
            intent.putExtra("sura", task.getSura());
            intent.putExtra("ayah", task.getAyahNumber());
            // Only the stop broadcast carries the task object itself.
            if (newStatus == 0) {
                intent.putExtra(EXTRA_PLAY_INFO, task);
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Playing and paused refresh the notification; stop removes foreground in stop() instead.
        if (newStatus != 0) {
            startForeground(NOTIFICATION_ID, buildNotification());
        }
    }

    /**
     * Starts the current ayah: its own file (after 1:1 when withBasmallah and it is a sura's first
     * ayah), or, gapless, the sura file at the ayah's time.
     */
    private void play(boolean withBasmallah) {
        int sura = task.getSura();
        int ayah = task.getAyahNumber();
        // Within the sura file that is already prepared, it seeks instead of reloading; for
        // example, moving from 2:5 to 2:6 seeks to timings[6].
        if (task.isGapless() && sura == loadedSura && prepared) {
            player.seekTo(timings[ayah]);
            start();
            return;
        }
        // No basmallah in gapless mode, for suras 1 and 9, for any ayah but 1, or when
        // withBasmallah is false, as on repeats and after the basmallah itself.
        basmallah = !task.isGapless() && withBasmallah && ayah == 1 && sura != 1 && sura != 9;
        // release resets loadedSura, so loadTimings has to run after it for the new sura.
        release();
        try {
            if (task.isGapless()) {
                loadTimings(sura);
            }
            player = new MediaPlayer();
            player.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setDataSource(basmallah ? task.getAudioPath(1, 1) : task.getAudioPath(sura, ayah));
            // Returns at once; onPrepared starts playback, and status 1 marks that it should.
            player.prepareAsync();
            status = 1;
        } catch (Exception e) {
            // A failure while setting up, whether the timings query or the data source, ends
            // playback and the service.
            stop();
        }
    }

    private void loadTimings(int sura) {
        // The index is the ayah number, and the length is the ayah count plus 2, so rows up to
        // count+1 fit; a sura of 7 ayahs gets indexes 0 to 8. Rows beyond that are skipped, and
        // ayahs with no row keep 0.
        timings = new int[PageLookup.getAyahCount(sura) + 2];
        Cursor cursor = TimingsDatabase.getInstance(task.getSubDirectory()).queryTimings(sura);
        while (cursor != null && cursor.moveToNext()) {
            if (cursor.getInt(1) < timings.length) {
                timings[cursor.getInt(1)] = cursor.getInt(2);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        loadedSura = sura;
    }

    private void start() {
        // Cleared on every start, so only a focus loss after this start makes onFocusGained
        // resume.
        pausedByFocus = false;
        focus.requestFocus();
        player.start();
        broadcast(1);
        if (task.isGapless()) {
            // Removing before posting keeps at most one tracker chain running.
            handler.removeCallbacks(tracker);
            handler.postDelayed(tracker, 100);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (task.isGapless()) {
            // A freshly prepared sura file starts at the current ayah's time, not at zero.
            mp.seekTo(timings[task.getAyahNumber()]);
        }
        // If a pause came during preparation, status is 2 and the player waits; resume later calls
        // start because prepared is now true.
        if (status == 1) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The basmallah is over: play(false) loads the chosen ayah and computes basmallah as
        // false.
        if (basmallah) {
            play(false);
        } else if (!repeatAyah()) {
            move(true);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any player error ends playback and the service; returning true marks the error handled,
        // so MediaPlayer does not also call onCompletion.
        stop();
        return true;
    }

    /**
     * Plays the current ayah again while the repeat counter allows it.
     */
    private boolean repeatAyah() {
        if (repeat == null) {
            return false;
        }
        // The counter is given the current ayah on each check.
        repeat.setAyah(task.getSura(), task.getAyahNumber());
        if (!repeat.shouldRetry()) {
            return false;
        }
        repeat.incrementAttempts();
        // A repeat plays no basmallah; in gapless mode it replays by seeking to the ayah's start
        // in the loaded file.
        play(false);
        return true;
    }

    /**
     * Gapless: follows the player's position through the sura's ayahs; past the last ayah of the
     * range it stops, at the end of an ayah it repeats it when asked to.
     */
    private void trackGaplessAyah() {
        if (player == null || status != 1) {
            return;
        }
        int position = player.getCurrentPosition();
        int ayah = task.getAyahNumber();
        // The sura's ayah count, taken back from the array size set in loadTimings.
        int count = timings.length - 2;
        // An ayah ends when the position reaches the next ayah's start; with ayah 3 and timings[4]
        // = 41000, the switch happens at 41000 ms or later. A next time of 0 never triggers, and
        // the last ayah is never passed here, so the file's own completion handles it.
        if (ayah < count && timings[ayah + 1] > 0 && position >= timings[ayah + 1]) {
            if (repeatAyah()) {
                return;
            }
            if (nextAyah() == null) {
                stop();
                return;
            }
            // Stays in the same sura and needs no seek, because the position is already in the
            // next ayah; nextAyah is used only to see whether the range goes on.
            task.setAyah(new Ayah(task.getSura(), ayah + 1));
            broadcast(1);
        }
        // Not reached on the repeat path, because play then start posts a new tracker there.
        handler.postDelayed(tracker, 100);
    }

    /**
     * The ayah after the current one, or null past the end of the range (or of the Quran).
     */
    private Ayah nextAyah() {
        int sura = task.getSura();
        int ayah = task.getAyahNumber() + 1;
        // Past a sura's last ayah the next one is ayah 1 of the following sura.
        if (ayah > PageLookup.getAyahCount(sura)) {
            sura++;
            ayah = 1;
        }
        Ayah end = task.getEndVerse();
        // Sura 114 is the last; a null end means no limit before it.
        if (sura > 114 || (end != null && (sura > end.getSura() || (sura == end.getSura() && ayah > end.getAyah())))) {
            return null;
        }
        return new Ayah(sura, ayah);
    }

    private void move(boolean forward) {
        if (task == null) {
            return;
        }
        Ayah next;
        if (forward) {
            next = nextAyah();
            if (next == null) {
                stop();
                return;
            }
        } else {
            int sura = task.getSura();
            int ayah = task.getAyahNumber() - 1;
            if (ayah < 1) {
                // Before ayah 1 it goes to the last ayah of the previous sura; at 1:1 the sura
                // stays 1, so ayah 1 plays again.
                sura = Math.max(1, sura - 1);
                ayah = sura == task.getSura() ? 1 : PageLookup.getAyahCount(sura);
            }
            next = new Ayah(sura, ayah);
        }
        task.setAyah(next);
        // true, so arriving on a sura's first ayah plays the basmallah.
        play(true);
    }

    private void pause() {
        if (player != null && status == 1) {
            // An unprepared player is not paused directly; broadcasting 2 makes onPrepared skip
            // start.
            if (prepared) {
                player.pause();
            }
            handler.removeCallbacks(tracker);
            broadcast(2);
        }
    }

    private void resume() {
        if (player != null && status == 2) {
            if (prepared) {
                start();
            } else {
                // Still preparing: flipping status back to 1 is enough, because onPrepared then
                // starts playback.
                broadcast(1);
            }
        }
    }

    private void release() {
        handler.removeCallbacks(tracker);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        // Forces the next gapless play to load timings for its sura again.
        loadedSura = -1;
    }

    private void stop() {
        release();
        focus.abandonFocus();
        if (task != null) {
            broadcast(0);
        }
        // Cleared only after the broadcast, which reads the task.
        task = null;
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        if (player == null) {
            return;
        }
        if (canDuck) {
            // Ducking lowers the volume to 20% and keeps playing.
            player.setVolume(0.2f, 0.2f);
        } else if (status == 1) {
            pause();
            pausedByFocus = true;
        }
    }

    @Override
    public void onFocusGained() {
        if (player == null) {
            return;
        }
        // Restores full volume after ducking, whether or not playback was paused.
        player.setVolume(1f, 1f);
        if (pausedByFocus) {
            resume();
        }
    }
}
