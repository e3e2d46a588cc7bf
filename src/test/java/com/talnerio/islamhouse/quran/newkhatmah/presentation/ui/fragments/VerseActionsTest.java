/*
 * Exercises the actions dialog that opens when an ayah on a reader page is held: bookmark, copy,
 * share, screenshot, play, tafsir, and the storage offer shown instead when permission is missing.
 * The ReaderFixture rule starts the home activity, opens suras, gives the shown page and waits on
 * conditions. hold() presses the n-th ayah of the page image and returns the newly shown
 * VerseActionsDialog, checking that a highlight was drawn. Outcomes are read from the marks
 * database, the clipboard, started activities and services, toasts and the reader's footer bar.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.database.MarksManager;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.service.AudioService;
import com.talnerio.islamhouse.quran.service.util.AbstractQuranTask;
import com.talnerio.islamhouse.quran.ui.widgets.AudioStatusBar;
import com.talnerio.islamhouse.quran.ui.widgets.HighlightingImageView;
import com.talnerio.islamhouse.quran.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest {
    /**
     * A new fixture is made for each test, and each test gets its activity from app.start().
     */
    @Rule
    public final ReaderFixture app = new ReaderFixture();

    /** Holds a finger on the page's n-th ayah until its actions open. */
    private Dialog hold(int n) throws Exception {
        // ShadowDialog keeps every dialog shown so far, so this copy stops a dialog from an
        // earlier hold being returned again.
        final List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        HighlightingImageView page = app.shown().findViewById(R.id.page_image);
        ReaderFixture.pressAyah(page, 1024, n, 400);
        Dialog actions = AppDriver.dialog(d -> d instanceof VerseActionsDialog && !before.contains(d));
        // The press must also leave a highlight on the page image, not just open the dialog.
        assertNotNull(page.getYBoundsForCurrentHighlight());
        return actions;
    }

    /** Page 50, ayah 3:2 held: bookmark added and removed, copy, share, screenshot; 3:5 held: play from it. */
    @Test
    public void heldAyahIsHighlightedAndItsActionsWork() throws Exception {
        HomeActivity home = app.start();
        app.openSura("Sura Ali 'Imran");
        Dialog actions = hold(1);
        AppDriver.tap(actions.findViewById(R.id.btn_bookmark));
        assertTrue(new MarksManager(home).isBookmarked(2, 3));
        // A second tap on the same dialog button removes the bookmark the first tap added.
        AppDriver.tap(actions.findViewById(R.id.btn_bookmark));
        assertFalse(new MarksManager(home).isBookmarked(2, 3));
        AppDriver.tap(actions.findViewById(R.id.btn_copy));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying finishes asynchronously, so the test waits for the clip before reading it.
        app.until(() -> clipboard.hasPrimaryClip());
        String text = "(\u0671\u0644\u0644\u0651\u064e\u0647\u064f";
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith(text));
        // The copied text must end with the sura name, the ayah number and the app's via string
        // after the ayah text.
        assertTrue(copied, copied.endsWith(") [Sura Ali 'Imran : 2]" + home.getString(R.string.via_string)));
        assertEquals(home.getString(R.string.ayah_copied_popup), ShadowToast.getTextOfLatestToast());

        actions = hold(1);
        // Cleared so the next started activity seen is the share chooser, not one from earlier
        // steps.
        shadowOf(home).clearNextStartedActivities();
        AppDriver.tap(actions.findViewById(R.id.btn_share));
        app.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text must equal what was copied.
        assertEquals(copied, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        actions = hold(1);
        shadowOf(home).clearNextStartedActivities();
        // The screenshot action also opens a chooser, wrapping an image intent whose stream is the
        // saved file.
        AppDriver.tap(actions.findViewById(R.id.btn_take_photo));
        app.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        chooser = shadowOf(home).getNextStartedActivity();
        Intent image = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpg", image.getType());
        File shot = new File(FileUtils.getStoragePath(home) + "ScreenShot32.jpg");
        // A non-empty file shows the screenshot was actually written before the chooser opened.
        assertTrue(shot.length() > 0);
        assertEquals(Uri.fromFile(shot), image.getParcelableExtra(Intent.EXTRA_STREAM));

        // The fourth ayah on page 50 is 3:5, as the test's own note states.
        AppDriver.tap(hold(4).findViewById(R.id.btn_play_sound));
        Intent play = shadowOf(home).getNextStartedService();
        // Services started along the way are skipped until the AudioService start with the
        // playback action is reached.
        while (!AudioService.class.getName().equals(play.getComponent().getClassName())
                || !"com.talnerio.islamhouse.quran.action.PLAYBACK".equals(play.getAction())) {
            play = shadowOf(home).getNextStartedService();
        }
        // The play request travels as a serializable task in the intent, so its sura and ayah can
        // be read back.
        AbstractQuranTask task = (AbstractQuranTask) play.getSerializableExtra(AudioService.EXTRA_PLAY_INFO);
        assertEquals("3:5", task.getSura() + ":" + task.getAyahNumber());
    }

    /** Tafsir of 3:2 with none on the device: the list to download one from; no network and a missing archive are reported. */
    @Test
    public void tafsirShowsTheChosenTranslationOnceDownloaded() throws Exception {
        HomeActivity home = app.start();
        PagerFragment pager = app.openSura("Sura Ali 'Imran");
        View panel = pager.getView().findViewById(R.id.tafsir_layout);
        TextView text = pager.getView().findViewById(R.id.txt_tafsir);
        AppDriver.tap(hold(1).findViewById(R.id.btn_tafsir));
        // With no tafsir on the device, the panel stays hidden, a toast asks for one, and the
        // translation list opens.
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(home.getString(R.string.choose_mofasir), ShadowToast.getTextOfLatestToast());
        AppDriver.dialog(TranslationDialog.class);

        // Picking entry 1 without a network reports the network error instead of starting a
        // download.
        app.offline(() -> ReaderFixture.pick(1));
        assertEquals(home.getString(R.string.download_error_network), ShadowToast.getTextOfLatestToast());

        TextView label = pager.getView().findViewById(R.id.btn_mofasir_list);
        AudioStatusBar bar = pager.getView().findViewById(R.id.audio_area);
        AppDriver.tap(label);
        ReaderFixture.pick(1);
        // 300 ms gives the footer time to swap its controls for the download status bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(home.getString(R.string.downloading_title), message(bar));
        // That download fails as invalid, yet the label already shows the chosen translation.
        app.until(() -> home.getString(R.string.download_error_invalid_download_retry).equals(message(bar)));
        assertTrue(bar.isShown());
        assertEquals("English (Saheeh International)", label.getText().toString());
        // the error shows for a while, then the footer's own controls come back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(bar.isShown());
        assertTrue(label.isShown() && pager.getView().findViewById(R.id.btn_play_audio).isShown());

        AppDriver.tap(label);
        // Entry 0 downloads successfully; once it has, the held ayah's tafsir fills the panel.
        ReaderFixture.pick(0);
        app.until(() -> home.getString(R.string.download_successful).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(bar.isShown());
        assertTrue(label.isShown() && pager.getView().findViewById(R.id.btn_play_audio).isShown());
        AppDriver.tap(hold(1).findViewById(R.id.btn_tafsir));
        app.until(() -> text.getText().length() > 0);
        assertEquals("en 3:2", text.getText().toString());
        // The verse label is the ayah string, two spaces, then the ayah number.
        assertEquals(home.getString(R.string.ayah) + "  2",
                ((TextView) pager.getView().findViewById(R.id.verse_number)).getText().toString());
    }

    /** Without storage a held ayah offers the page data; back closes the offer, and with storage a held ayah opens its actions again. */
    @Test
    public void heldAyahWorksAgainAfterTheDataOfferIsClosed() throws Exception {
        HomeActivity home = app.start();
        app.openSura("Sura Ali 'Imran");
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With storage denied, pressing an ayah opens the data offer dialog instead of the
        // actions.
        shadowOf(home.getApplication()).denyPermissions(storage);
        ReaderFixture.pressAyah(app.shown().findViewById(R.id.page_image), 1024, 1, 400);
        Dialog offer = AppDriver.dialog(home.getString(R.string.download_extra_data));
        // Back goes as a down event then an up event, because a dialog acts on back only when the
        // key comes up after a tracked press.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            offer.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertFalse(offer.isShowing());
        shadowOf(home.getApplication()).grantPermissions(storage);
        // hold() itself asserts that the actions dialog opens and the ayah is highlighted.
        hold(1);
    }

    /**
     * Returns the text of the bar's first direct TextView child, or null if it has none; nested
     * views are not searched.
     */
    private static String message(ViewGroup bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextView) return ((TextView) bar.getChildAt(i)).getText().toString();
        }
        return null;
    }
}
