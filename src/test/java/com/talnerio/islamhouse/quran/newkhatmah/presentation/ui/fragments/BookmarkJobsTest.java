/*
 * Robolectric test of the bookmarks page reached from the home drawer. It seeds three bookmarks
 * through MarksManager, opens the page and checks the rows. It then checks that tapping a row
 * opens the reader on its page, that cancel in the delete dialog keeps a row and OK removes it,
 * and that remove-all empties both the list and the stored bookmarks. The helpers use the activity
 * kept in the home field, so the test must launch it before the first openMarks call.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.database.MarksManager;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookmarkJobsTest {
    private HomeActivity home;

    @Before
    public void freshSettings() {
        // Drops the cached AppSettings singleton through reflection so settings from an earlier
        // test do not carry over into this one.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
    }

    private BookmarkFragment openMarks() throws Exception {
        AppDriver.drawer(home, MainMenu.MARKS_INDEX, FreeIndexFragment.class);
        FreeIndexFragment index = (FreeIndexFragment) AppDriver.content(home);
        // Lays the index out before its child fragments are searched for the bookmarks page.
        AppDriver.layout(index.getView());
        for (Fragment page : index.getChildFragmentManager().getFragments()) {
            if (page instanceof BookmarkFragment) {
                return (BookmarkFragment) page;
            }
        }
        throw new AssertionError("no bookmarks page");
    }

    /** The rows shown, each as its texts joined by "|". */
    private static List<String> rows(BookmarkFragment marks) {
        RecyclerView list = marks.getView().findViewById(R.id.lst_sura_verse);
        AppDriver.layout(marks.getView());
        List<String> out = new ArrayList<>();
        // Reads the child views the RecyclerView has attached, not the adapter's items, so only
        // rows that are laid out are returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(String.join("|", AppDriver.texts(list.getChildAt(i))));
        }
        return out;
    }

    /** Long-presses a row and answers the delete dialog with the given button. */
    private void deleteRow(BookmarkFragment screen, int position, int answer) throws Exception {
        RecyclerView list = screen.getView().findViewById(R.id.lst_sura_verse);
        assertTrue(list.getChildAt(position).performLongClick());
        answer(answer);
    }

    private void answer(int button) throws Exception {
        AppDriver.tap(AppDriver.dialog(button).findViewById(button));
    }

    @Test
    public void marksAreListedOpenedAndDeleted() throws Exception {
        home = AppDriver.launch();
        MarksManager marks = new MarksManager(home);
        // Three marks are stored and the manager is closed before the page opens, so the page must
        // load them from storage.
        marks.addBookmark(255, 2);
        marks.addBookmark(10, 18);
        marks.addBookmark(1, 112);
        marks.close();
        BookmarkFragment screen = openMarks();
        AppDriver.idleUntil(() -> rows(screen).size() == 3);
        assertEquals("Sura Al-Kahf|Ayah 10|Page 294", rows(screen).get(1));

        AppDriver.tap(((RecyclerView) screen.getView().findViewById(R.id.lst_sura_verse)).getChildAt(1));
        assertEquals(294, IndexJobsTest.readerPage(home));

        // Tapping a row left the reader in the content area, so the bookmarks page is opened again
        // for the delete steps.
        BookmarkFragment again = openMarks();
        AppDriver.idleUntil(() -> rows(again).size() == 3);
        // Cancel must leave all three rows; OK then removes row 0, after which the Al-Kahf mark
        // moves up to position 0.
        deleteRow(again, 0, R.id.cancleButon);
        assertEquals(3, rows(again).size());
        deleteRow(again, 0, R.id.okButon);
        AppDriver.idleUntil(() -> rows(again).size() == 2);
        assertEquals("Sura Al-Kahf|Ayah 10|Page 294", rows(again).get(0));

        AppDriver.tap(again.getView().findViewById(R.id.btn_remove_all));
        answer(R.id.okButon);
        AppDriver.idleUntil(() -> again.getView().findViewById(R.id.txt_no_results).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.getView().findViewById(R.id.lyt_results).getVisibility());
        // A new manager reads storage, confirming that remove-all deleted the marks themselves and
        // not only the rows.
        marks = new MarksManager(home);
        assertTrue(marks.getBookmarks().isEmpty());
        marks.close();
    }
}
