package com.talnerio.islamhouse.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.SplashActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.NavigationDrawerFragment;
import com.talnerio.islamhouse.quran.stub.DownloadServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/** Runs the app as a device does: from the manifest's launcher, by taps on its views. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper (and lets pool threads post to it) until the condition holds, the clock moving 20 ms a turn. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        idleUntil(done, 20);
    }

    /** Waits for work of other threads, running what they post to the main looper: the clock stands, so no timer of the app runs out meanwhile. */
    public static void awaitOtherThreads(Callable<Boolean> done) throws Exception {
        idleUntil(done, 0);
    }

    /** Gives a slow machine a minute of real time. */
    private static void idleUntil(Callable<Boolean> done, long step) throws Exception {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!done.call() && System.nanoTime() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        assertTrue("timed out", done.call());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity, started with storage granted, as a device starts it. */
    public static SplashActivity startSplash() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /**
     * From the launcher to the home screen with its khatmah slots shown, the screen drawn until home's
     * check for missing page data has ended (its prompt shows when data is missing).
     */
    public static HomeActivity launch() throws Exception {
        final SplashActivity splash = startSplash();
        idleUntil(splash::isFinishing);
        final HomeActivity home = startNext(splash, HomeActivity.class);
        Handler probe = ReflectionHelpers.getField(home, "maxHeightHandler");
        drawUntil(home, () -> {
            RecyclerView slots = home.findViewById(R.id.qraasListItems);
            return slots != null && slots.getAdapter() != null && slots.getChildCount() > 0
                    && !probe.hasMessages(1) && ReflectionHelpers.getField(home, "downloadTask") == null;
        });
        return home;
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The screen shown in home's content area. */
    public static Fragment content(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    public static NavigationDrawerFragment drawer(HomeActivity home) {
        return (NavigationDrawerFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
    }

    /** Runs frames (the drawer slides as the screen draws) until the drawer is open or closed. */
    public static void drawerSettles(HomeActivity home, boolean open) throws Exception {
        drawUntil(home, () -> drawer(home).isDrawerOpen() == open);
    }

    /** Runs the main looper, drawing the screen each turn as a device does, until the condition holds. */
    private static void drawUntil(Activity activity, Callable<Boolean> done) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            screen.draw(canvas);
            return done.call();
        });
    }

    /** Opens the drawer by the menu button unless it is open, taps a row and lets the drawer close. */
    public static void menu(HomeActivity home, int index) throws Exception {
        if (!drawer(home).isDrawerOpen()) {
            touch(home.findViewById(R.id.menuImageButton));
            drawerSettles(home, true);
        }
        RecyclerView rows = (RecyclerView) drawer(home).getView();
        tap(rows.findViewHolderForAdapterPosition(index).itemView);
        drawerSettles(home, false);
    }

    /** Taps a row of the navigation drawer and waits for the screen it swaps in. */
    public static void drawer(HomeActivity home, int index, Class<?> screen) throws Exception {
        menu(home, index);
        idleUntil(() -> screen.isInstance(content(home)));
    }

    /** Lays a view tree out on a phone-sized screen, so lists bind their rows. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /** Taps a view and lets the main looper run what the tap posted. */
    public static void tap(View view) {
        assertTrue("tappable: " + view, view.performClick());
        idle();
    }

    /** Touches the screen at the view's centre, as a finger does (scrolled to first): the window hands the touch to whatever lies there. */
    public static void touch(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue("on screen: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View screen = view.getRootView();
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120)); // a finger rests a moment: a list row takes it as a tap
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The row of the settings screen whose text starts with the title. */
    public static TextView settingsRow(View settings, String title) {
        ViewGroup rows = settings.findViewById(R.id.lyt_settings);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            if (row.getText().toString().startsWith(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Every shown text of a view tree, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Waits for the dialog on screen, shown last, that the step means: one that comes up meanwhile is not taken for it. */
    public static Dialog dialog(Predicate<Dialog> meant) throws Exception {
        idleUntil(() -> find(meant) != null);
        return find(meant);
    }

    /** The dialog of that class. */
    public static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        return type.cast(dialog(type::isInstance));
    }

    /** The dialog that holds the view. */
    public static Dialog dialog(int viewId) throws Exception {
        return dialog(d -> d.findViewById(viewId) != null);
    }

    /** The dialog that shows the text (its message or title). */
    public static Dialog dialog(String text) throws Exception {
        return dialog(d -> texts(d.getWindow().getDecorView()).contains(text));
    }

    private static Dialog find(Predicate<Dialog> meant) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShowing() && meant.test(all.get(i))) {
                return all.get(i);
            }
        }
        return null;
    }

    /** The download server stand-in over a folder, on a free port of 127.0.0.1, set as the app's base. */
    public static DownloadServer serve(File folder) throws Exception {
        DownloadServer server = new DownloadServer(0, folder);
        server.start();
        AppSettings.getInstance().putString(R.string.pref_download_base_url, server.getBaseUrl());
        return server;
    }
}
