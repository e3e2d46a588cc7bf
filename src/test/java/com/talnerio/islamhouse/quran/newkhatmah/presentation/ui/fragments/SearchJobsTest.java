/*
 * Drives the reader's search screen end to end under Robolectric, as a user would. Each test opens
 * a sura from the index and taps a search icon in the action bar. It then types words, taps
 * Search, and reads the hits back from the result list as "Surah X|Ayah N" strings. The helpers
 * share the home activity and the search screen kept in fields, so openSearch must run before any
 * other helper. Every search replaces the result child fragment, and the helpers wait on that swap
 * before reading rows, filter labels or the results title.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Set by openSearch and read by every other helper, so they are null until a test has opened
     * the search screen.
     */
    private HomeActivity home;
    private SearchParentFragment screen;

    /**
     * Dropping the static settings instance makes each test build its settings afresh instead of
     * reusing one left by an earlier test.
     */
    @Before
    public void freshSettings() {
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
    }

    /** Opens the reader at a sura from the index, then taps the reader's search icon so described. */
    private void openSearch(int sura, int icon) throws Exception {
        home = IndexJobsTest.openSura(sura);
        // The icon is found inside the action bar's custom view by its description string, so the
        // icon argument is a string resource, not a view id.
        AppDriver.tap(IndexJobsTest.icon(home.getSupportActionBar().getCustomView(), home.getString(icon)));
        // The cast on the next line relies on this wait; until the fragment transaction runs, the
        // content is still the reader.
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof SearchParentFragment);
        screen = (SearchParentFragment) AppDriver.content(home);
    }

    private View view(int id) {
        // Ids are resolved inside the search screen's own view, not across the whole activity.
        return screen.getView().findViewById(id);
    }

    private SearchFragment results() {
        // findFragmentByTag gives null while no result fragment has been added yet.
        return (SearchFragment) screen.getChildFragmentManager().findFragmentByTag("tag_search_fragement");
    }

    /** Types the words, taps Search and returns the hits shown, each as "sura|ayah". */
    private List<String> search(String words) throws Exception {
        // Captured before typing so the wait can tell a fresh result fragment from the old one;
        // without it the wait could end at once and return the previous hits.
        final SearchFragment before = results();
        ((EditText) view(R.id.edt_search_word)).setText(words);
        AppDriver.tap(view(R.id.search));
        // Ends on either outcome: the no-results text shown for an empty search, or at least one
        // sura group in the list.
        AppDriver.idleUntil(() -> results() != before && results().getView() != null
                && (results().getView().findViewById(R.id.txt_no_results).getVisibility() == View.VISIBLE
                || ((ExpandableListView) results().getView().findViewById(R.id.lst_sura_verse))
                .getExpandableListAdapter().getGroupCount() > 0));
        return hits();
    }

    private List<String> hits() {
        List<String> hits = new ArrayList<>();
        ExpandableListView list = results().getView().findViewById(R.id.lst_sura_verse);
        // Layout is forced so the list has child rows to read; only rows that fit after layout are
        // returned.
        AppDriver.layout(list);
        // An invisible list, as after a search with no hits, ends the loop at once and gives an
        // empty list.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            TextView ayah = list.getChildAt(i).findViewById(R.id.txt_verse_no);
            // Rows without an ayah-number view are skipped, so only ayah rows become hits, each
            // joined with the sura text from the same row.
            if (ayah != null) {
                hits.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_item_sura)).getText() + "|" + ayah.getText());
            }
        }
        return hits;
    }

    /** Taps a filter button and the row of its list dialog. */
    private void filter(int button, int row) throws Exception {
        AppDriver.tap(view(button));
        ListView rows = AppDriver.dialog(R.id.lst_methods).findViewById(R.id.lst_methods);
        // Scrolls the wanted row into view; the click then uses its index among visible children,
        // e.g. row 105 with first visible position 100 clicks child 5.
        rows.setSelection(row);
        AppDriver.layout(rows);
        rows.performItemClick(rows.getChildAt(row - rows.getFirstVisiblePosition()), row, row);
        // Idling lets the dialog close and the chosen filter reach the button label before the
        // caller reads it.
        AppDriver.idle();
    }

    private String count() {
        // Reads the results title, e.g. "3 ayahs in 3 suras".
        return ((TextView) view(R.id.txt_results_title)).getText().toString();
    }

    @Test
    public void wholeQuranSearchCountsHitsAndFiltersNarrowThem() throws Exception {
        openSearch(1, R.string.reader_search);
        assertEquals(Arrays.asList("Surah Hud|Ayah 82", "Surah Al-Hijr|Ayah 74", "Surah Al-Fil|Ayah 4"), search("سجيل"));
        assertEquals("3 ayahs in 3 suras", count());
        // the loader delivers again (its data changed): the same hits, not twice
        ((TextView) view(R.id.txt_results_title)).setText("");
        // Marks the result fragment's loader 0 as changed, which makes it deliver its data once
        // more.
        LoaderManager.getInstance(results()).getLoader(0).onContentChanged();
        AppDriver.idleUntil(() -> count().length() > 0);
        // Read without a new search, so rows added twice by the second delivery would show as six
        // hits here.
        assertEquals(Arrays.asList("Surah Hud|Ayah 82", "Surah Al-Hijr|Ayah 74", "Surah Al-Fil|Ayah 4"), hits());
        // every word, in order, and typed with its marks
        assertEquals(Arrays.asList("Surah Hud|Ayah 82", "Surah Al-Hijr|Ayah 74", "Surah Al-Fil|Ayah 4"), search(" حجارة  من سجيل "));
        assertEquals(Arrays.asList("Surah Al-Ikhlas|Ayah 2"), search("الصَّمَدُ"));

        // Cancel closes a filter's list and leaves the filter as it was
        String allSuras = ((Button) view(R.id.btn_choose_sura)).getText().toString();
        AppDriver.tap(view(R.id.btn_choose_sura));
        Dialog suras = AppDriver.dialog(R.id.lst_methods);
        AppDriver.touch(suras.findViewById(R.id.btn_cancel));
        assertFalse(suras.isShowing());
        assertEquals(allSuras, ((Button) view(R.id.btn_choose_sura)).getText().toString());
        filter(R.id.btn_choose_sura, 105);
        assertEquals("Al-Fil", ((Button) view(R.id.btn_choose_sura)).getText().toString());
        assertEquals(Arrays.asList("Surah Al-Fil|Ayah 4"), search("سجيل"));
        // Hud lies outside Al-Fil, so getting Hud shows the juz choice replaced the earlier sura
        // choice.
        filter(R.id.btn_choose_juz, 12);
        assertEquals(Arrays.asList("Surah Hud|Ayah 82"), search("سجيل"));
        assertEquals("1 ayahs in 1 suras", count());
        // a page typed after picking a juz filters to that page
        ((EditText) view(R.id.btn_choose_page)).setText("601");
        assertEquals(Arrays.asList("Surah Al-Fil|Ayah 4"), search("سجيل"));

        // reset: the whole Quran again; a word no ayah holds; a word too short to search
        AppDriver.tap(view(R.id.btn_reset));
        // Reset comes first so the word with no hits is searched over the whole text.
        assertEquals(new ArrayList<String>(), search("qwerty"));
        assertEquals("0 ayahs in 0 suras", count());
        assertEquals(View.VISIBLE, results().getView().findViewById(R.id.txt_no_results).getVisibility());
        SearchFragment shown = results();
        ((EditText) view(R.id.edt_search_word)).setText("س");
        AppDriver.tap(view(R.id.search));
        // A single-letter word only raises the validation toast; the same result fragment stays
        // shown.
        assertEquals(home.getString(R.string.search_validation_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(shown, results());
    }

    @Test
    public void wordsInTheirCommonSpellingFindTheirAyahs() throws Exception {
        openSearch(1, R.string.reader_search);
        // the counts sqlite3 gives for quran.ar.db; the text spells إبرٰهيم (إبرٰهـۧم), السمٰوٰت, الصلوٰة
        String[][] counts = {{"ابراهيم", "63 ayahs in 25 suras"}, {"السماوات", "183 ayahs in 57 suras"},
                {"الصلاة", "61 ayahs in 28 suras"}, {"زيتون", "6 ayahs in 5 suras"}, {"الرحمن", "48 ayahs in 18 suras"}};
        // Only the title counts are compared, because hits() returns just the rows laid out on
        // screen.
        for (String[] word : counts) {
            search(word[0]);
            // The word is the failure message, so a failing assertion names the word that gave a
            // wrong count.
            assertEquals(word[0], word[1], count());
        }
    }

    @Test
    public void searchInTheReadersSuraOpensTheHitHighlighted() throws Exception {
        // Opened from the reader's sura-only icon in sura 15, the search hides the sura filter
        // button.
        openSearch(15, R.string.reader_search_sura);
        assertEquals(View.GONE, view(R.id.btn_choose_sura).getVisibility());
        assertEquals(Arrays.asList("Surah Al-Hijr|Ayah 74"), search("سجيل"));

        ExpandableListView list = results().getView().findViewById(R.id.lst_sura_verse);
        // Position 1 is the row below the single sura header at 0; clicking it must open reader
        // page 266 with ayah 74 and its sura name in the green bar.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals(266, IndexJobsTest.readerPage(home));
        View reader = AppDriver.content(home).getView();
        assertEquals("74", ((TextView) reader.findViewById(R.id.ayah_textview)).getText().toString());
        assertEquals("Surah Al-Hijr", ((TextView) reader.findViewById(R.id.green_bar)
                .findViewById(R.id.sura_name_textview)).getText().toString());
    }
}
