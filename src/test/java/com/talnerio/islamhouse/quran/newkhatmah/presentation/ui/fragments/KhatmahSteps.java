package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.database.DatabaseNames;
import com.talnerio.islamhouse.quran.khatmah.ReminderManager;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.service.util.ChatHeadManager;
import com.talnerio.islamhouse.quran.util.NotificationHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** The user's steps on the khatmah screens, shared by the khatmah job tests. */
public final class KhatmahSteps {
    private KhatmahSteps() {
    }

    /** The app's singletons as a new process has them (a test's JVM keeps the last test's). */
    public static void freshProcess() {
        for (Class<?> c : new Class<?>[]{AppSettings.class, NotificationHelper.class, ChatHeadManager.class,
                ReminderManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
    }

    /** The launcher start with location granted and overlays allowed, as CreateKhatmah asks. */
    public static HomeActivity launch() throws Exception {
        freshProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        HomeActivity home = AppDriver.launch();
        // the drawer opens by itself on a first start: back closes it
        if (AppDriver.drawer(home).isDrawerOpen()) home.onBackPressed();
        AppDriver.drawerSettles(home, false);
        return home;
    }

    /** Waits for the given screen in the content area. */
    public static <T extends Fragment> T await(HomeActivity home, Class<T> type) throws Exception {
        AppDriver.idleUntil(() -> type.isInstance(AppDriver.content(home)) && AppDriver.content(home).getView() != null);
        AppDriver.idle();
        return type.cast(AppDriver.content(home));
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    public static Khatamh slot(int id) {
        for (Khatamh k : new DatabaseNames(RuntimeEnvironment.getApplication()).loadKhatmahs()) {
            if (k.getKhatmahId() == id) return k;
        }
        return null;
    }

    /** Taps the home list's button at the position (laid out so its rows are bound). */
    public static void tapSlot(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.qraasListItems);
        AppDriver.layout(list);
        AppDriver.tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.add_khatmah_item));
    }

    /** "Add a khatmah" shows the free slots; the first one (id 3) opens the form. */
    public static View openNewForm(HomeActivity home) throws Exception {
        backHome(home);
        tapSlot(home, 1);
        tapSlot(home, 2);
        return await(home, CreateKhatmah.class).getView();
    }

    public static void type(View form, int id, String text) {
        EditText field = form.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    /** Days and page range typed in, then the custom time picked in the time dialog. */
    public static void fill(View form, int days, int from, int to, int hour, int minute) throws Exception {
        type(form, R.id.daysNumberbtn, "" + days);
        type(form, R.id.from_page_btn, "" + from);
        type(form, R.id.to_page_btn, "" + to);
        pickTime(form, hour, minute);
    }

    public static void pickTime(View form, int hour, int minute) throws Exception {
        AppDriver.tap(form.findViewById(R.id.other_time_btn));
        setTime(hour, minute);
    }

    /** Sets the time dialog on screen to the time and touches its OK. */
    public static void setTime(int hour, int minute) throws Exception {
        Dialog time = AppDriver.dialog(R.id.time);
        TimePicker picker = time.findViewById(R.id.time);
        picker.setHour(hour);
        picker.setMinute(minute);
        AppDriver.touch(time.findViewById(R.id.btn_ok));
    }

    /** Taps save and waits until slot 3 is stored active with one armed alarm per reminder. */
    public static Khatamh save(HomeActivity home, View form) throws Exception {
        AppDriver.tap(form.findViewById(R.id.start_khatmah_btn));
        AppDriver.idleUntil(() -> slot(3).getPace() == 2 && slot(3).getTimes() != null
                && alarms().getScheduledAlarms().size() == slot(3).getTimes().length);
        await(home, WirdsFragment.class);
        return slot(3);
    }

    /** Back (as often as it takes) to the home screen with its slots listed. */
    public static void backHome(HomeActivity home) throws Exception {
        AppDriver.idle();
        for (int i = 0; i < 5 && !(AppDriver.content(home) instanceof HomeFragment); i++) {
            home.onBackPressed();
            AppDriver.idle();
        }
        AppDriver.idleUntil(() -> home.findViewById(R.id.qraasListItems) != null
                && ((RecyclerView) home.findViewById(R.id.qraasListItems)).getAdapter() != null);
    }

    /** Back to the home screen, then "add" (shows every slot) and the active plan in slot 3. */
    public static KhatmahDetails openDetails(HomeActivity home) throws Exception {
        backHome(home);
        tapSlot(home, 1);
        tapSlot(home, 2);
        KhatmahsFragments tabs = await(home, KhatmahsFragments.class);
        AppDriver.idleUntil(() -> details(tabs) != null);
        return details(tabs);
    }

    private static KhatmahDetails details(KhatmahsFragments tabs) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (f instanceof KhatmahDetails && f.getView() != null) return (KhatmahDetails) f;
        }
        return null;
    }

    /** A new plan on slot 3: pages 1..40 over the next 10 days at 23:59 (one wird a day). */
    public static Khatamh createPlan(HomeActivity home) throws Exception {
        return createPlan(home, 10, 40, 23, 59);
    }

    /** A new plan on slot 3 over pages 1..to with one reminder on each of the days at hour:minute. */
    public static Khatamh createPlan(HomeActivity home, int days, int to, int hour, int minute) throws Exception {
        View form = openNewForm(home);
        fill(form, days, 1, to, hour, minute);
        return save(home, form);
    }

    /** A plan with a single wird (pages 1..4): its one reminder an hour from now. */
    public static Khatamh createOneWirdPlan(HomeActivity home) throws Exception {
        Calendar at = Calendar.getInstance();
        int today = at.get(Calendar.DAY_OF_YEAR);
        at.add(Calendar.HOUR_OF_DAY, 1);
        Khatamh k = createPlan(home, at.get(Calendar.DAY_OF_YEAR) == today ? 1 : 2, 4,
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        assertEquals(1, k.getWirds().size());
        return k;
    }
}
