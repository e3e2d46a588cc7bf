/*
 * Robolectric tests for the Quran index and the sura text screen. The sura and quarter lists each
 * open the reader at their page. SuraActivity, started directly with a sura number, lists its
 * ayahs and offers verse actions on a long press. The static helpers find a view by content
 * description, pick an index page by its argument, bring a row into layout and wait for the
 * reader; they are package-visible, and BookmarkJobsTest uses readerPage.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.database.MarksManager;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.SuraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexJobsTest {
    @Before
    public void freshSettings() {
        // Clears the AppSettings singleton so each test here starts from new settings.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
    }

    /** The view under root whose content description is the given string (the reader's icons). */
    static View icon(View root, CharSequence description) {
        // Searches depth-first, parent before children, and returns the first match in that order,
        // or null when nothing under root matches.
        if (description.equals(root.getContentDescription())) {
            return root;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = icon(((ViewGroup) root).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list of the index page with the given position argument (1 suras, 0 quarters), once filled. */
    static RecyclerView list(HomeActivity home, int position) throws Exception {
        FreeIndexFragment index = (FreeIndexFragment) AppDriver.content(home);
        AppDriver.layout(index.getView());
        for (Fragment page : index.getChildFragmentManager().getFragments()) {
            // The page's "param1" argument selects the tab: 1 for suras, 0 for quarters.
            if (page instanceof QuranIndexSuraJuzFragment && page.getArguments().getInt("param1") == position) {
                RecyclerView list = (RecyclerView) page.getView();
                // Waits for the adapter to be filled, since the list may still be empty right
                // after layout.
                AppDriver.idleUntil(() -> list.getAdapter().getItemCount() > 0);
                return list;
            }
        }
        throw new AssertionError("no index page " + position);
    }

    /** The row at the position of a list, scrolled to and laid out. */
    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the row is scrolled to and laid out first.
        list.scrollToPosition(position);
        AppDriver.layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the reader and returns the page it shows. */
    static int readerPage(HomeActivity home) throws Exception {
        // Waits until the content is a resumed PagerFragment, so the page number is read from the
        // reader and not from the screen before it.
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof PagerFragment && AppDriver.content(home).isResumed());
        return ((PagerFragment) AppDriver.content(home)).getCurrentPageNumber();
    }

    /** Opens the index from the drawer and a sura of its list in the reader. */
    static HomeActivity openSura(int sura) throws Exception {
        HomeActivity home = AppDriver.launch();
        AppDriver.drawer(home, MainMenu.BROWSE_INDEX, FreeIndexFragment.class);
        // Sura numbers start at 1 and rows at 0, hence sura - 1.
        AppDriver.tap(row(list(home, 1), sura - 1));
        readerPage(home);
        return home;
    }

    @Test
    public void suraAndQuarterListsOpenTheReaderThere() throws Exception {
        HomeActivity home = AppDriver.launch();
        AppDriver.drawer(home, MainMenu.BROWSE_INDEX, FreeIndexFragment.class);
        RecyclerView suras = list(home, 1);
        assertEquals(114, suras.getAdapter().getItemCount());
        // Row 17 is sura 18, Al-Kahf, listed at page 293; the bookmark test's Al-Kahf ayah 10 is
        // on page 294.
        View kahf = row(suras, 17);
        assertEquals("Page 293", ((TextView) kahf.findViewById(R.id.page_number)).getText().toString());
        assertTrue(((TextView) kahf.findViewById(R.id.sura_name)).getText().toString().contains("Al-Kahf"));
        AppDriver.tap(kahf);
        assertEquals(293, readerPage(home));

        // back to the index by the reader's icon, then the quarters (juz) tab
        AppDriver.tap(icon(home.getSupportActionBar().getCustomView(), home.getString(R.string.reader_index)));
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof FreeIndexFragment && AppDriver.content(home).getView() != null);
        // Child 0 of the tab layout holds the tabs; its child 1 is the quarters tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) AppDriver.content(home).getView().findViewById(R.id.slide_tab_layout)).getChildAt(0);
        AppDriver.tap(tabs.getChildAt(1));
        RecyclerView quarters = list(home, 0);
        assertEquals(240, quarters.getAdapter().getItemCount());
        View first = row(quarters, 0);
        // The first quarter row shows a header and the second does not. The second row names
        // Al-Baqarah ayah 26 and page 5, and tapping it opens the reader at page 5.
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_header).getVisibility());
        View second = row(quarters, 1);
        assertEquals(View.GONE, second.findViewById(R.id.item_header).getVisibility());
        List<String> texts = AppDriver.texts(second);
        assertTrue(texts.toString(), texts.contains("Al-Baqarah , Ayah 26"));
        assertTrue(texts.toString(), texts.contains("5"));
        AppDriver.tap(second);
        assertEquals(5, readerPage(home));
    }

    /**
     * Nothing in the app starts SuraActivity: it is started as the system would, with the sura in
     * "extra_sura_index". The ayahs are listed in order; a long press opens the verse actions,
     * whose bookmark marks that ayah; a tap shows or hides the bar.
     */
    @Test
    public void suraTextListsItsAyahsAndLongPressOpensVerseActions() throws Exception {
        HomeActivity home = AppDriver.launch();
        Intent intent = new Intent(home, SuraActivity.class).putExtra("extra_sura_index", 112);
        // SuraActivity is built directly with sura 112 in the extra, as the system would start it.
        SuraActivity sura = Robolectric.buildActivity(SuraActivity.class, intent).setup().get();
        AppDriver.idle();
        assertEquals("Al-Ikhlas", sura.getTitle().toString());
        ListView list = sura.findViewById(R.id.list);
        AppDriver.layout(list);
        assertEquals(4, list.getAdapter().getCount());
        View third = list.getChildAt(2);
        assertEquals("٣", ((TextView) third.findViewById(R.id.txt_verse_no)).getText().toString());
        String text = ((TextView) third.findViewById(R.id.txt_item_title)).getText().toString();
        assertTrue(text, text.startsWith("لَمۡ يَلِدۡ"));

        // A long press opens VerseActionsDialog and gives the pressed row a background colour
        // other than 0; the list is laid out again before the colour is read.
        assertTrue(third.performLongClick());
        VerseActionsDialog actions = AppDriver.dialog(VerseActionsDialog.class);
        AppDriver.layout(list);
        assertTrue(((android.graphics.drawable.ColorDrawable) list.getChildAt(2).findViewById(R.id.lyt_item_body)
                .getBackground()).getColor() != 0);
        // After the bookmark tap, isBookmarked(3, 112) must hold when checked through a separate
        // MarksManager.
        AppDriver.tap(actions.findViewById(R.id.btn_bookmark));
        MarksManager marks = new MarksManager(home);
        assertTrue(marks.isBookmarked(3, 112));
        marks.close();
        AppDriver.tap(actions.findViewById(R.id.btn_cancel));
        assertFalse(actions.isShowing());

        assertTrue(sura.getSupportActionBar().isShowing());
        // A tap on an item hides the action bar, which was showing before.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(sura.getSupportActionBar().isShowing());
    }
}
