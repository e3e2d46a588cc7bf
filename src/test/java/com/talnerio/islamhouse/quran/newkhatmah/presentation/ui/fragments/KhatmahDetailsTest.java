package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.database.DatabaseNames;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.ui.widgets.HoloCircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KhatmahDetailsTest {

    /** Khatmah 12 with twelve wirds of ten pages each, ids as CreateKhatmah makes them. */
    private static Khatamh plan() {
        Khatamh k = new Khatamh();
        k.setKhatmahId(12);
        List<Wird> wirds = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            Wird w = new Wird();
            w.setIndex(Integer.parseInt("12000" + i));
            w.setFirstPage(i * 10 + 1);
            w.setLastPage(i * 10 + 10);
            wirds.add(w);
        }
        k.setWirds(wirds);
        k.setWirdCount(12);
        k.setCurrentWirdId(wirds.get(0).getIndex());
        return k;
    }

    /**
     * Reading on into a later wird makes it current (as the reader does when a wird is done past
     * its end), "wird done" moves to the next one, and past the last the khatmah is finished.
     */
    @Test
    public void currentWirdFollowsThePagesRead() {
        Khatamh k = plan();
        assertEquals(1, k.getCurrentWird().getFirstPage());
        KhatmahDetails.seekWirdForPage(k, 105);
        assertEquals(10, k.findCurrentWirdIndex());
        assertEquals(101, k.getCurrentWird().getFirstPage());
        assertEquals(101, k.getCurrentPage());
        KhatmahDetails.advanceWird(k);
        assertEquals(111, k.getCurrentWird().getFirstPage());
        assertEquals(111, k.getCurrentPage());
        KhatmahDetails.advanceWird(k);
        assertNull(k.getCurrentWird());
        assertEquals(-1, k.getCurrentWirdId());
        assertEquals(1, k.getCurrentPage());

        // a page no later wird holds finishes the khatmah as well
        k = plan();
        KhatmahDetails.seekWirdForPage(k, 5);
        assertNull(k.getCurrentWird());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The active plan from the home list: its tab shows the current wird's range with its first and
     * last verses, the drawn progress and (swiped to) the text statistics; "wird done" saves the
     * next wird as current, lists the one done, and the details then show the progress made.
     */
    @Test
    public void detailsShowTheCurrentWirdProgressAndStatistics() throws Exception {
        HomeActivity home = KhatmahSteps.launch();
        Khatamh k = KhatmahSteps.createPlan(home);
        int n = k.getWirds().size();
        KhatmahDetails details = KhatmahSteps.openDetails(home);
        View v = details.getView();
        AppDriver.idleUntil(() -> text(v, R.id.to_ayah_start_Textview).length() > 0);
        assertEquals(home.getString(R.string.current_wird_title), text(v, R.id.current_wird_label));
        assertEquals("Surah Al-Fatihah | Ayah 1", text(v, R.id.sura_verseTextview));
        assertEquals("Juz 1 | Page 1", text(v, R.id.from_juz_pageTextview));
        assertEquals("Surah Al-Baqarah | Ayah 24", text(v, R.id.from_sura_verseTextview));
        assertEquals("Juz 1 | Page 4", text(v, R.id.juz_pageTextview));
        assertTrue(text(v, R.id.from_ayah_start_Textview).length() > 0);
        assertNotEquals(text(v, R.id.from_ayah_start_Textview), text(v, R.id.to_ayah_start_Textview));
        assertEquals(home.getString(R.string.read_current_wird), text(v, R.id.read_current_wird_btn));
        assertEquals("Khatmah 1", ((TextView) home.getSupportActionBar().getCustomView()
                .findViewById(R.id.titleTV)).getText().toString());

        ViewPager stats = v.findViewById(R.id.viewPager1);
        View drawing = details.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("0% read", text(drawing, R.id.txt_khatmah_read_progress));
        stats.setCurrentItem(1);
        AppDriver.idle();
        View figures = details.getChildFragmentManager().getFragments().get(1).getView();
        assertEquals("" + n, text(figures, R.id.number_of_wirds_tv));
        assertEquals("40", text(figures, R.id.number_of_pages_tv));
        assertEquals("" + 40 / n, text(figures, R.id.number_of_pages_in_wird_tv));
        assertEquals("0", text(figures, R.id.delayed_tv));
        assertEquals(new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(k.getReminderTime()),
                text(figures, R.id.khatmah_end_date));

        AppDriver.tap(v.findViewById(R.id.wird_done_btn));
        WirdsFragment done = KhatmahSteps.await(home, WirdsFragment.class);
        assertEquals(k.getWirds().get(1).getIndex(), KhatmahSteps.slot(3).getCurrentWirdId());
        RecyclerView rows = done.getView().findViewById(R.id.wirdsRecyclerView);
        AppDriver.layout(rows);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Wird 1", text(rows.getChildAt(0), R.id.wird_title));

        details = KhatmahSteps.openDetails(home);
        assertEquals("Juz 1 | Page " + (40 / n + 1), text(details.getView(), R.id.from_juz_pageTextview));
        drawing = details.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals(100 / n + "% read", text(drawing, R.id.txt_khatmah_read_progress));
        figures = details.getChildFragmentManager().getFragments().get(1).getView();
        assertEquals(home.getString(R.string.wirds_pressed), text(figures, R.id.delayed_label_tv));
        assertEquals("1", text(figures, R.id.delayed_tv));

        // begun last year: the first two wirds were due a year ago, the rest today; the current
        // (second) one is n - 2 wirds behind
        Khatamh late = KhatmahSteps.slot(3);
        Calendar today = Calendar.getInstance(), lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        for (int i = 0; i < n; i++) {
            late.getTimes()[i].setTimeMillis((i < 2 ? lastYear : today).getTimeInMillis() + i);
        }
        new DatabaseNames(home).saveKhatmah(late);
        figures = KhatmahSteps.openDetails(home).getChildFragmentManager().getFragments().get(1).getView();
        assertEquals(home.getString(R.string.delayed_wirds), text(figures, R.id.delayed_label_tv));
        assertEquals("" + (n - 2), text(figures, R.id.delayed_tv));
    }

    /**
     * Edit from the overflow menu: days, pages and weekdays are locked, a new time replaces the
     * reminders (the wirds stay) and the alarms are armed at the new time.
     */
    @Test
    public void editChangesTheReminderTimeOnly() throws Exception {
        HomeActivity home = KhatmahSteps.launch();
        Khatamh before = KhatmahSteps.createPlan(home, 10, 40, 23, 58);
        KhatmahDetails details = KhatmahSteps.openDetails(home);
        AppDriver.tap(details.getView().findViewById(R.id.sub_menu_imageview));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AppDriver.tap(menu.findViewById(R.id.edit_row));
        View form = KhatmahSteps.await(home, CreateKhatmah.class).getView();
        assertFalse(form.findViewById(R.id.from_page_btn).isEnabled());
        assertFalse(form.findViewById(R.id.daysNumberbtn).isEnabled());
        assertFalse(form.findViewById(R.id.monday_checktextview).isEnabled());

        KhatmahSteps.pickTime(form, 23, 59);
        AppDriver.tap(form.findViewById(R.id.start_khatmah_btn));
        AppDriver.idleUntil(() -> KhatmahSteps.slot(3).getTimes()[0].getTimeMillis() != before.getTimes()[0].getTimeMillis()
                && KhatmahSteps.alarms().getScheduledAlarms().size() == before.getTimes().length
                && KhatmahSteps.alarms().getScheduledAlarms().get(0).getTriggerAtMs()
                == KhatmahSteps.slot(3).getTimes()[0].getTimeMillis());
        KhatmahSteps.await(home, WirdsFragment.class);
        Khatamh after = KhatmahSteps.slot(3);
        assertEquals(before.getWirds().size(), after.getWirds().size());
        assertEquals(before.getWirds().get(1).getFirstPage(), after.getWirds().get(1).getFirstPage());
        assertEquals(before.getTimes().length, KhatmahSteps.alarms().getScheduledAlarms().size());
        for (int i = 0; i < after.getTimes().length; i++) {
            assertEquals(before.getTimes()[i].getTimeMillis() / 60000 + 1, after.getTimes()[i].getTimeMillis() / 60000);
            assertEquals(after.getTimes()[i].getTimeMillis(), KhatmahSteps.alarms().getScheduledAlarms().get(i).getTriggerAtMs());
        }
    }

    /**
     * The delete icon empties the plan's slot and cancels its alarms; a plan whose last wird is
     * done shows as complete and offers the same deletion.
     */
    @Test
    public void deleteOrFinishEmptiesTheSlotAndCancelsItsAlarms() throws Exception {
        HomeActivity home = KhatmahSteps.launch();
        KhatmahSteps.createPlan(home);
        AppDriver.tap(KhatmahSteps.openDetails(home).getView().findViewById(R.id.delete_row1));
        // the reset and the cancel run on two pool threads: both must come
        AppDriver.idleUntil(() -> KhatmahSteps.slot(3).getPace() == 4
                && KhatmahSteps.alarms().getScheduledAlarms().isEmpty());
        assertNull(KhatmahSteps.slot(3).getTimes());

        KhatmahSteps.createOneWirdPlan(home);
        AppDriver.tap(KhatmahSteps.openDetails(home).getView().findViewById(R.id.wird_done_btn));
        KhatmahSteps.await(home, WirdsFragment.class);
        View v = KhatmahSteps.openDetails(home).getView();
        assertEquals(home.getString(R.string.khatmah_done_successfully), text(v, R.id.current_wird_label));
        assertEquals(View.GONE, v.findViewById(R.id.wird_done_btn).getVisibility());
        AlertDialog finished = (AlertDialog) AppDriver.dialog(home.getString(R.string.wird_is_finished_msg));
        assertTrue(finished.isShowing());
        AppDriver.tap(finished.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.idleUntil(() -> KhatmahSteps.slot(3).getPace() == 4
                && KhatmahSteps.alarms().getScheduledAlarms().isEmpty());
    }

    /**
     * "Previous wirds" of a first wird shows that there are none; "next wirds" lists the rest, and
     * a row opens the reader at its wird's first page.
     */
    @Test
    public void nextAndPreviousWirdsOpenTheReaderAtTheirPages() throws Exception {
        HomeActivity home = KhatmahSteps.launch();
        Khatamh k = KhatmahSteps.createPlan(home);
        AppDriver.tap(KhatmahSteps.openDetails(home).getView().findViewById(R.id.previous_wirds));
        View none = KhatmahSteps.await(home, WirdsFragment.class).getView();
        assertEquals(home.getString(R.string.noPrewirds), text(none, R.id.noWirdsTV));

        AppDriver.tap(KhatmahSteps.openDetails(home).getView().findViewById(R.id.next_wirds));
        RecyclerView rows = KhatmahSteps.await(home, WirdsFragment.class).getView().findViewById(R.id.wirdsRecyclerView);
        AppDriver.layout(rows);
        assertEquals(k.getWirds().size() - 1, rows.getAdapter().getItemCount());
        View third = rows.findViewHolderForAdapterPosition(1).itemView;
        Wird w = k.getWirds().get(2);
        assertEquals("Wird 3", text(third, R.id.wird_title));
        assertEquals("Juz 1 | Page " + w.getFirstPage(), text(third, R.id.from_juz_pageTextview));
        AppDriver.tap(third);
        assertEquals(w.getFirstPage(), IndexJobsTest.readerPage(home));
    }

    /**
     * "Read the current wird" opens the reader at its first page; paging past its last page asks
     * whether the wird is done, and yes saves the next wird as current and reads on there.
     */
    @Test
    public void readingPastTheWirdMovesToTheNextOne() throws Exception {
        HomeActivity home = KhatmahSteps.launch();
        Khatamh k = KhatmahSteps.createPlan(home);
        AppDriver.tap(KhatmahSteps.openDetails(home).getView().findViewById(R.id.read_current_wird_btn));
        assertEquals(1, IndexJobsTest.readerPage(home));
        Wird first = k.getWirds().get(0), next = k.getWirds().get(1);

        ViewPager pages = AppDriver.content(home).getView().findViewById(R.id.quran_pager);
        pages.setCurrentItem(604 - first.getLastPage());
        AppDriver.idle();
        pages.setCurrentItem(604 - first.getLastPage() - 1);
        AppDriver.idle();
        assertEquals(first.getLastPage(), IndexJobsTest.readerPage(home));
        AlertDialog ask = (AlertDialog) AppDriver.dialog(home.getString(R.string.wird_done_message));
        AppDriver.tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        AppDriver.idleUntil(() -> KhatmahSteps.slot(3).getCurrentWirdId() == next.getIndex());
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof PagerFragment
                && ((PagerFragment) AppDriver.content(home)).getCurrentPageNumber() == next.getFirstPage());
    }

    /** The statistics wheel with its marker off keeps it off when its state comes back, as after a rotation. */
    @Test
    public void progressWheelMarkerStaysOffAfterRestore() {
        HoloCircularProgressBar wheel = new HoloCircularProgressBar(RuntimeEnvironment.getApplication());
        wheel.setId(1);
        wheel.setMarkerEnabled(false);
        SparseArray<Parcelable> state = new SparseArray<>();
        wheel.saveHierarchyState(state);
        wheel.restoreHierarchyState(state);
        int[] lines = {0};
        wheel.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines[0]++;
            }
        });
        assertEquals(0, lines[0]);
    }
}
