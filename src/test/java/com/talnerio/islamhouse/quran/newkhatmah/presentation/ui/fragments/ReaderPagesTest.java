/*
 * Robolectric tests that drive the Quran reader end to end through the shared ReaderFixture rule.
 * Each test starts the home activity and opens a sura from the index into a PagerFragment. It then
 * taps, swipes, presses keys or answers dialogs, and checks the page number, the action bar texts,
 * view visibility, text sizes and colours, and the dialogs that appear. The private helpers read
 * rows of the ayah list, wait for that list to lay out, and open the settings screen only when it
 * is not already showing. Steps inside a test must run in order, because settings changed through
 * the screen and AppSettings.getInstance() are read by the reader opened afterwards.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.reader.pager.QuranPagerAdapter;
import com.talnerio.islamhouse.quran.ui.widgets.HighlightingImageView;
import com.talnerio.islamhouse.quran.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The Robolectric runner gives the tests the shadowed framework that shadowOf, ShadowToast and the
 * qualifier configs below depend on.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderPagesTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own fixture.
     */
    @Rule
    public final ReaderFixture app = new ReaderFixture();

    /** From the index to page 50 under its bar; a tap hides and shows the bar; swipes and the volume keys turn pages; free reads resumes. */
    @Test
    public void readerOpensAtThePageTurnsPagesAndResumes() throws Exception {
        HomeActivity home = app.start();
        PagerFragment pager = app.openSura("Sura Ali 'Imran");
        // Ali 'Imran opens at page 50, and every later page check is counted from there: 51 after
        // one forward swipe, then 49 after two back.
        assertEquals(50, app.page());
        assertTrue(home.getSupportActionBar().isShowing());
        // The bar's texts come back in order: index 0 is the sura name and index 1 is the juz and
        // page line.
        List<String> bar = AppDriver.texts(home.getSupportActionBar().getCustomView());
        assertEquals("Surah Ali 'Imran", bar.get(0));
        assertEquals("Juz 3 , Page 50", bar.get(1));
        // The page view is found by a tag built from its page number, so page 50 carries "tag50".
        View page = pager.getView().findViewWithTag("tag50");
        // The same press is sent twice, so the test checks that the bar toggles: the first press
        // hides it and the second shows it again.
        ReaderFixture.press(page.findViewById(R.id.page_image), 240, 400, 0);
        assertFalse(home.getSupportActionBar().isShowing());
        ReaderFixture.press(page.findViewById(R.id.page_image), 240, 400, 0);
        assertTrue(home.getSupportActionBar().isShowing());

        Thread.sleep(1000); // the alert shows at most once a second
        // swipe(false) turns forward (50 to 51, as checked below), while swipe(true) turns back.
        // The hizb alert is read before settle because settle leaves it GONE.
        app.swipe(false);
        TextView hizb = pager.getView().findViewById(R.id.alertNotifyForHizb);
        assertEquals(View.VISIBLE, hizb.getVisibility());
        assertEquals("Hizb 6", hizb.getText().toString());
        app.settle();
        assertEquals(View.GONE, hizb.getVisibility());
        assertEquals(51, app.page());
        assertEquals("Juz 3 , Page 51", AppDriver.texts(home.getSupportActionBar().getCustomView()).get(1));
        // Each of the two backward swipes gets its own settle, taking the reader from 51 to 50 and
        // then to 49.
        app.swipe(true);
        app.settle();
        app.swipe(true);
        app.settle();
        assertEquals(49, app.page());

        // The volume keys row is switched on in the settings. Going back to free reads must then
        // resume at 49, the last page shown, rather than 50 where the sura starts.
        app.menu(R.string.settings);
        app.until(() -> app.content() instanceof AppSettingsFragment);
        ReaderFixture.tapText(app.content().getView(), home.getString(R.string.setting_volume_keys));
        app.menu(R.string.free_reads);
        app.until(() -> app.content() instanceof PagerFragment && app.content().getView() != null);
        app.settle();
        assertEquals(49, app.page());
        // Volume down goes forward (49 to 50) and volume up goes back (50 to 49). Both rely on the
        // setting switched on above.
        app.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(50, app.page());
        app.key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(49, app.page());
    }

    /** Ayah list with a downloaded translation: zoom in and out, translation hidden and shown. */
    @Test
    public void ayahListShowsTheTranslationAndZooms() throws Exception {
        HomeActivity home = app.start();
        PagerFragment pager = app.openSura("Sura Ali 'Imran");
        // The first entry of the translation chooser is picked. The test then waits until
        // quran.en.db exists in the database directory, so the ayah list opens with a translation
        // to show.
        AppDriver.tap(pager.getView().findViewById(R.id.btn_mofasir_list));
        ReaderFixture.pick(0);
        app.until(() -> new File(FileUtils.getDatabaseDir(home), "quran.en.db").exists());
        AppDriver.tap(pager.getView().findViewById(R.id.show_ayah_mode));
        RecyclerView list = ayahList();
        // Row 1 holds ayah 3:1, and its translation text is checked exactly.
        assertEquals("en 3:1", ((TextView) row(list, R.id.ayah_translation_textview)).getText().toString());
        // The starting text size is kept as the baseline for both zoom checks.
        float size = ((TextView) row(list, R.id.ayah_textview)).getTextSize();
        assertTrue(home.getSupportActionBar().isShowing());
        // One zoom in adds 2 px. Two zoom outs then give size + 2 - 2 - 2 = size - 2, which is the
        // second check. frames() runs before each read so the rows are bound again.
        AppDriver.touch(home.getSupportActionBar().getCustomView().findViewById(R.id.zoom_in));
        app.frames();
        assertEquals(size + 2, ((TextView) row(list, R.id.ayah_textview)).getTextSize(), 0.01);
        AppDriver.touch(home.getSupportActionBar().getCustomView().findViewById(R.id.zoom_out));
        AppDriver.touch(home.getSupportActionBar().getCustomView().findViewById(R.id.zoom_out));
        app.frames();
        assertEquals(size - 2, ((TextView) row(list, R.id.ayah_textview)).getTextSize(), 0.01);

        // The button is looked up on the current content, the ayah list screen, not on the earlier
        // pager. The same toggle view is clicked twice: GONE after the first click, VISIBLE after
        // the second.
        AppDriver.tap(app.content().getView().findViewById(R.id.btn_mofasir_list));
        View toggle = AppDriver.dialog(R.id.showHideTranslation).findViewById(R.id.showHideTranslation);
        toggle.performClick();
        app.frames();
        assertEquals(View.GONE, row(list, R.id.translation_layout).getVisibility());
        toggle.performClick();
        app.frames();
        assertEquals(View.VISIBLE, row(list, R.id.translation_layout).getVisibility());
    }

    /** A view of the list's row for its first ayah (row 0 is the sura's header). */
    private static <T extends View> T row(RecyclerView list, int id) {
        // Position 0 is the header, so position 1 is the first ayah.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
        // why callers wait for the list's children first. T is inferred at each call site, and a
        // wrong type fails there with a ClassCastException.
        return list.findViewHolderForAdapterPosition(1).itemView.findViewById(id);
    }

    /** On a large screen held sideways the reader shows two pages side by side and turns them in pairs. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletShowsPagePairs() throws Exception {
        // With xlarge-land each item of the pager holds two pages, read through right_page_image
        // and left_page_image.
        HomeActivity home = app.start();
        app.openSura("Sura Ali 'Imran");
        HighlightingImageView right = app.shown().findViewById(R.id.right_page_image);
        HighlightingImageView left = app.shown().findViewById(R.id.left_page_image);
        assertTrue(home.getSupportActionBar().isShowing());
        assertEquals("Juz 3 , Page 50", AppDriver.texts(home.getSupportActionBar().getCustomView()).get(1));

        // Holding an ayah on the left page opens the verse actions, and only that page gets a
        // highlight; the right page stays null.
        ReaderFixture.pressAyah(left, 512, 0, 600);
        VerseActionsDialog actions = AppDriver.dialog(VerseActionsDialog.class);
        assertNotNull(left.getYBoundsForCurrentHighlight());
        assertNull(right.getYBoundsForCurrentHighlight());
        // The dialog is dismissed before paging so it does not stay over the next pair.
        actions.dismiss();

        // One forward swipe moves by a whole pair, so the bar goes from page 50 to 52, not 51.
        app.swipe(false);
        app.settle();
        assertEquals("Juz 3 , Page 52", AppDriver.texts(home.getSupportActionBar().getCustomView()).get(1));

        // an ayah on the right-hand page of a pair (1:1 of 1|2) is the one marked
        app.openSura("Sura Al-Fatihah");
        assertEquals("Surah Al-Fatihah", ((TextView) app.content().getView().findViewById(R.id.sura_name_textview)).getText().toString());
        // app.shown() is called again because opening a sura gives a new view, and references to
        // the old images would no longer be on screen.
        assertNotNull(((HighlightingImageView) app.shown().findViewById(R.id.right_page_image)).getYBoundsForCurrentHighlight());
        assertNull(((HighlightingImageView) app.shown().findViewById(R.id.left_page_image)).getYBoundsForCurrentHighlight());
    }

    /** Two-page mode: a pair whose view is built anew after its ayah boxes were loaded still marks a held ayah. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void rebuiltPagePairMarksAHeldAyah() throws Exception {
        app.start();
        PagerFragment pager = app.openSura("Sura Ali 'Imran");
        // The first hold makes the pair load its ayah boxes before its view is rebuilt.
        ReaderFixture.pressAyah(app.shown().findViewById(R.id.left_page_image), 512, 0, 600);
        AppDriver.dialog(VerseActionsDialog.class).dismiss();
        ViewPager pages = pager.getView().findViewById(R.id.quran_pager);
        Fragment pair = ((QuranPagerAdapter) pages.getAdapter()).getFragment(pages.getCurrentItem());
        // Detaching and then attaching with commitNow tears down and recreates the pair's view at
        // once, while the same fragment instance stays in the adapter.
        pager.getChildFragmentManager().beginTransaction().detach(pair).commitNow();
        pager.getChildFragmentManager().beginTransaction().attach(pair).commitNow();
        app.settle();
        // The left image is fetched again after the rebuild. The reference taken before the detach
        // points at a view that has been replaced.
        HighlightingImageView left = app.shown().findViewById(R.id.left_page_image);
        ReaderFixture.pressAyah(left, 512, 0, 600);
        AppDriver.dialog(VerseActionsDialog.class);
        assertNotNull(left.getYBoundsForCurrentHighlight());
    }

    /** A reader replaced by the next one no longer watches the rotation setting: one observer stays. */
    @Test
    public void aReplacedReaderStopsWatchingTheRotationSetting() throws Exception {
        HomeActivity home = app.start();
        PagerFragment first = app.openSura("Sura Al-Fatihah");
        // The next-sura arrow replaces the first reader with a new PagerFragment, and the test
        // waits until that one has a view.
        AppDriver.tap(first.getView().findViewById(R.id.next_sura));
        app.until(() -> app.content() != first && app.content().getView() != null);
        app.settle();
        Uri rotation = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        // Exactly one observer must remain on the rotation URI, the new reader's. If the replaced
        // reader were still registered, the count would be 2.
        assertEquals(1, shadowOf(home.getContentResolver()).getContentObservers(rotation).size());
    }

    /** The settings rows: night mode at a text brightness turns the page and the ayah list to the night colours; off, the day colours again. */
    @Test
    public void nightModeFromTheSettings() throws Exception {
        HomeActivity home = app.start();
        // The night mode row is touched, then the brightness row opens a list dialog. Child 1 of
        // that list is the choice that sets the brightness to 150.
        settingsRow(home, R.string.setting_night_mode);
        settingsRow(home, R.string.setting_night_brightness);
        ListView choices = ((AlertDialog) AppDriver.dialog(home.getString(R.string.setting_night_brightness))).getListView();
        AppDriver.touch(choices.getChildAt(1));
        assertEquals(150, AppSettings.getInstance().getNightModeTextBrightness());
        PagerFragment pager = app.openSura("Sura Al-Fatihah");
        // In night mode the shown page's background is black.
        assertEquals(Color.BLACK, ((ColorDrawable) app.shown().getBackground()).getColor());
        ColorMatrix night = new ColorMatrix();
        ((ColorMatrixColorFilter) ((HighlightingImageView) app.shown().findViewById(R.id.page_image)).getColorFilter()).getColorMatrix(night);
        // Index 4 of a ColorMatrix array is the red channel's added offset (row 0, column 4). It
        // must equal the chosen brightness of 150.
        assertEquals(150, night.getArray()[4], 0.01);
        AppDriver.tap(pager.getView().findViewById(R.id.show_ayah_mode));
        // In night mode the ayah list draws its text in white.
        assertEquals(Color.WHITE, ((TextView) row(ayahList(), R.id.ayah_textview)).getCurrentTextColor());

        // A second touch on the same row turns night mode off. The reader is reopened from the
        // drawer and comes back in the ayah list it was left in.
        settingsRow(home, R.string.setting_night_mode);
        app.menu(R.string.free_reads);
        assertEquals(Color.BLACK, ((TextView) row(ayahList(), R.id.ayah_textview)).getCurrentTextColor());
        // The same show_ayah_mode button on the list leads back to the page view, which in day
        // mode carries no colour filter.
        AppDriver.tap(app.content().getView().findViewById(R.id.show_ayah_mode));
        app.until(() -> app.content() instanceof PagerFragment && app.content().getView() != null);
        app.settle();
        assertNull(((HighlightingImageView) app.shown().findViewById(R.id.page_image)).getColorFilter());
    }

    /** Touches the settings row with that title, opening the settings from the drawer. */
    private void settingsRow(HomeActivity home, int title) throws Exception {
        // The settings are opened only when another screen is showing. A second call made while
        // the settings are up touches the row directly.
        if (!(app.content() instanceof AppSettingsFragment)) {
            app.menu(R.string.settings);
            app.until(() -> app.content() instanceof AppSettingsFragment);
        }
        AppDriver.touch(AppDriver.settingsRow(app.content().getView(), home.getString(title)));
    }

    /** The reader's ayah list, once it shows its rows. */
    private RecyclerView ayahList() throws Exception {
        // The wait has two stages: first the content must be a PagerFragment whose view holds the
        // list, then the list must have more than two children. That makes sure the header and at
        // least the first ayah row exist for row(...).
        app.until(() -> app.content() instanceof PagerFragment && app.content().getView() != null
                && app.content().getView().findViewById(R.id.sura_recycle_view) != null);
        final RecyclerView list = app.content().getView().findViewById(R.id.sura_recycle_view);
        app.until(() -> {
            // Frames are pumped on every check so the list keeps laying out while the test waits.
            app.frames();
            return list.getChildCount() > 2;
        });
        return list;
    }

    /** The green bar's arrows go to the next and previous sura; go to an ayah by number. */
    @Test
    public void suraArrowsAndGoToAyah() throws Exception {
        HomeActivity home = app.start();
        PagerFragment pager = app.openSura("Sura Al-Fatihah");
        // Al-Fatihah is on page 1. The next-sura arrow leads to Al-Baqarah on page 2, and the
        // previous-sura arrow brings the reader back to page 1.
        assertEquals(1, app.page());
        AppDriver.tap(pager.getView().findViewById(R.id.next_sura));
        app.until(() -> app.content() != pager && app.content().getView() != null);
        app.settle();
        assertEquals(2, app.page());
        assertEquals("Surah Al-Baqarah", ((TextView) app.content().getView().findViewById(R.id.sura_name_textview)).getText().toString());
        // The current fragment is kept so the wait can tell when a different fragment has replaced
        // this one.
        final Fragment second = app.content();
        AppDriver.tap(second.getView().findViewById(R.id.pre_sura));
        app.until(() -> app.content() != second && app.content().getView() != null);
        app.settle();
        assertEquals(1, app.page());

        final Fragment third = app.content();
        // The bar is shown before the go-to control in its custom view is tapped.
        app.showBar();
        app.tapDescribed(home.getSupportActionBar().getCustomView(), R.string.reader_goto);
        Dialog go = AppDriver.dialog(R.id.input_Edittext);
        ((EditText) go.findViewById(R.id.input_Edittext)).setText("5");
        AppDriver.tap(go.findViewById(R.id.okButon));
        app.until(() -> app.content() != third && app.content().getView() != null);
        app.settle();
        assertEquals("5", ((TextView) app.content().getView().findViewById(R.id.ayah_textview)).getText().toString());

        app.showBar();
        app.tapDescribed(home.getSupportActionBar().getCustomView(), R.string.reader_goto);
        // Pressing OK with the field left empty shows the checkpageEntered toast instead of
        // moving.
        AppDriver.tap(AppDriver.dialog(R.id.input_Edittext).findViewById(R.id.okButon));
        assertEquals(home.getString(R.string.checkpageEntered), ShadowToast.getTextOfLatestToast());
    }

    /** The help overlay shows on the first use of each mode, and back closes it. */
    @Test
    public void helpShowsOnFirstUseOfAModeAndBackClosesIt() throws Exception {
        app.start();
        app.tapSura("Sura Al-Fatihah");
        final Fragment pager = app.content();
        View help = pager.getView().findViewById(R.id.help_lyt);
        // it shows for a while once the page is there
        app.until(() -> help.getVisibility() == View.VISIBLE);
        // Back closes the help overlay and leaves the reader in place; the content is still the
        // same fragment.
        app.key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, help.getVisibility());
        assertTrue(app.content() == pager);
        AppDriver.tap(pager.getView().findViewById(R.id.show_ayah_mode));
        // and once the ayahs are listed
        app.until(() -> app.content() != pager && app.content().getView() != null
                && app.content().getView().findViewById(R.id.help_lyt).getVisibility() == View.VISIBLE);
        app.key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, app.content().getView().findViewById(R.id.help_lyt).getVisibility());
    }

    /** The reader left with its bar hidden: the index it goes back to and each screen of the drawer show the toolbar and its menu button. */
    @Test
    public void toolbarComesBackAfterTheReader() throws Exception {
        HomeActivity home = app.start();
        app.openSura("Sura Ali 'Imran");
        // The bar is hidden first, so the test checks that leaving the reader shows it again.
        ReaderFixture.press(app.shown().findViewById(R.id.page_image), 240, 400, 0);
        assertFalse(home.getSupportActionBar().isShowing());
        app.key(KeyEvent.KEYCODE_BACK); // closes the help overlay
        // A full back press, down then up, is sent through the decor view, and it leaves the
        // reader for the free index.
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.until(() -> app.content() instanceof FreeIndexFragment);
        // browse_quran is not opened from the menu because the index is already showing. Every
        // other item is opened, and after each draw the bar and the menu button must be shown.
        for (int item : new int[]{R.string.browse_quran, R.string.khatmat, R.string.settings, R.string.help_item, R.string.about}) {
            if (item != R.string.browse_quran) app.menu(item);
            app.draw();
            assertTrue(home.getSupportActionBar().isShowing());
            assertTrue(home.findViewById(R.id.menuImageButton).isShown());
        }
    }

    /** Reading a khatmah's first wird (page 50): an ayah past it, by go-to or by paging on, brings the wird-done prompt. */
    @Test
    public void anAyahPastTheWirdBringsTheWirdDonePrompt() throws Exception {
        HomeActivity home = app.start();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        RecyclerView slots = home.findViewById(R.id.qraasListItems);
        app.draw();
        // The add control of row 1 is tapped, then that of row 2. The test waits for the khatmah
        // form only after the second tap.
        AppDriver.tap(slots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add_khatmah_item));
        app.draw();
        AppDriver.tap(slots.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.add_khatmah_item));
        app.until(() -> app.content() instanceof CreateKhatmah);
        View form = app.content().getView();
        ((EditText) form.findViewById(R.id.daysNumberbtn)).setText("3");
        ((EditText) form.findViewById(R.id.from_page_btn)).setText("50");
        ((EditText) form.findViewById(R.id.to_page_btn)).setText("52");
        // other_time_btn is clicked before the time is set, and the khatmah is started after both.
        form.findViewById(R.id.other_time_btn).performClick();
        KhatmahSteps.setTime(23, 59);
        form.findViewById(R.id.start_khatmah_btn).performClick();
        app.until(() -> !(app.content() instanceof CreateKhatmah));
        app.menu(R.string.khatmat);
        app.until(() -> app.content() instanceof KhatmahsFragments);
        app.frames();
        AppDriver.tap(app.content().getView().findViewById(R.id.read_current_wird_btn));
        app.until(() -> app.content() instanceof PagerFragment && app.content().getView() != null);
        app.settle();
        assertEquals(50, app.page());

        app.showBar();
        app.tapDescribed(home.getSupportActionBar().getCustomView(), R.string.reader_goto);
        Dialog go = AppDriver.dialog(R.id.input_Edittext);
        ((EditText) go.findViewById(R.id.input_Edittext)).setText("20");
        AppDriver.tap(go.findViewById(R.id.okButon));
        AlertDialog prompt = (AlertDialog) AppDriver.dialog(home.getString(R.string.wird_done_message));
        AppDriver.tap(prompt.getButton(DialogInterface.BUTTON_NEGATIVE));
        app.settle();
        assertEquals(50, app.page());

        // A forward swipe from page 50 also brings the prompt, and the page stays at 50. The
        // prompt found now must be a different dialog object from the one declined above.
        app.swipe(false);
        app.settle();
        assertEquals(50, app.page());
        assertNotSame(prompt, AppDriver.dialog(home.getString(R.string.wird_done_message)));
    }
}
