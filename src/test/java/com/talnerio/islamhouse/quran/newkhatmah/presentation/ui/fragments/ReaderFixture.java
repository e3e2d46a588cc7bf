package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.reader.pager.QuranPagerAdapter;
import com.talnerio.islamhouse.quran.service.AudioService;
import com.talnerio.islamhouse.quran.stub.DownloadServer;
import com.talnerio.islamhouse.quran.ui.widgets.HighlightingImageView;
import com.talnerio.islamhouse.quran.util.FileUtils;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** The server folder the reader tests serve, and the steps that bring the reader up (a rule: the server stops after each test). */
final class ReaderFixture extends TemporaryFolder {
    /** Pages with images and ayah boxes on the server. */
    static final int[] PAGES = {1, 2, 49, 50, 51, 52};
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    private int startId;
    DownloadServer server;
    HomeActivity home;

    /** Ayah box of the n-th ayah (from 0) of a page, in pixels of an image W wide: one line each. */
    static int[] box(int width, int n) {
        int line = width * 8 / 100;
        return new int[]{width / 20, line + n * line, width - width / 20, line + n * line + line * 9 / 10};
    }

    File build(File root) throws Exception {
        File fonts = new File(root, "fonts");
        fonts.mkdirs();
        for (int sura = 1; sura <= 114; sura++) {
            int first = PageLookup.getPageForSuraAyah(sura, 1);
            int last = PageLookup.getPageForSuraAyah(sura, PageLookup.getAyahCount(sura));
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(
                    new File(fonts, String.format(Locale.US, "sura_%03d.zip", sura))))) {
                for (int page = first; page <= last; page++) {
                    zip.putNextEntry(new ZipEntry(String.format(Locale.US, "QCF_P%03d.TTF", page)));
                    zip.write(1);
                }
                zip.putNextEntry(new ZipEntry("QCF_BSML.TTF"));
                zip.write(1);
            }
        }
        File dbs = new File(root, "databases");
        dbs.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dbs, "ayahinfo.zip")))) {
            for (int width : new int[]{1024, 512}) {
                File db = new File(root, "ayahinfo_" + width + ".db");
                SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
                d.execSQL("CREATE TABLE glyphs(glyph_id INTEGER PRIMARY KEY, page_number INTEGER, line_number INTEGER,"
                        + " sura_number INTEGER, ayah_number INTEGER, position INTEGER, min_x INTEGER, max_x INTEGER,"
                        + " min_y INTEGER, max_y INTEGER)");
                File images = new File(root, "width_" + width);
                images.mkdirs();
                for (int page : PAGES) {
                    Integer[] b = PageLookup.getPageBounds(page);
                    int n = 0;
                    for (int s = b[0]; s <= b[2]; s++) {
                        for (int a = s == b[0] ? b[1] : 1; a <= (s == b[2] ? b[3] : PageLookup.getAyahCount(s)); a++, n++) {
                            int[] r = box(width, n);
                            d.execSQL("INSERT INTO glyphs(page_number, line_number, sura_number, ayah_number, position,"
                                            + " min_x, max_x, min_y, max_y) VALUES(?,?,?,?,?,?,?,?,?)",
                                    new Object[]{page, n + 1, s, a, 1, r[0], r[2], r[1], r[3]});
                        }
                    }
                    ImageIO.write(new BufferedImage(width, Math.round(width * 1.6f), BufferedImage.TYPE_BYTE_GRAY),
                            "png", new File(images, String.format(Locale.US, "page%03d.png", page)));
                }
                d.close();
                zip.putNextEntry(new ZipEntry(db.getName()));
                zip.write(Files.readAllBytes(db.toPath()));
            }
        }
        File tafsir = new File(root, "tafsir");
        tafsir.mkdirs();
        File db = new File(root, "quran.en.db");
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL("CREATE TABLE verses(sura INTEGER, ayah INTEGER, text TEXT)");
        for (int sura = 1; sura <= 3; sura++) {
            for (int ayah = 1; ayah <= PageLookup.getAyahCount(sura); ayah++) {
                d.execSQL("INSERT INTO verses VALUES(?,?,?)", new Object[]{sura, ayah, "en " + sura + ":" + ayah});
            }
        }
        d.close();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tafsir, "quran.en.zip")))) {
            zip.putNextEntry(new ZipEntry(db.getName()));
            zip.write(Files.readAllBytes(db.toPath()));
        }
        return root;
    }

    /** Taps the row of the list dialog on screen. */
    static void pick(int row) throws Exception {
        ListView list = AppDriver.dialog(R.id.lst_reciters).findViewById(R.id.lst_reciters);
        AppDriver.layout(list);
        list.performItemClick(list.getChildAt(row), row, row);
        AppDriver.idle();
    }

    /** Starts the services the app asked for, as the system does. */
    void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    void until(Callable<Boolean> done) throws Exception {
        AppDriver.idleUntil(() -> {
            runServices();
            return done.call();
        });
    }

    HomeActivity start() throws Exception {
        return start(build(newFolder()));
    }

    /** Launches the app against the server and accepts the first-start download of the page data. */
    HomeActivity start(File folder) throws Exception {
        // a fresh process: the app keeps its settings, image loader and repeat count in statics
        for (Class<?> owner : new Class<?>[]{AppSettings.class, AudioService.class}) {
            Field field = owner.getDeclaredField(owner == AppSettings.class ? "instance" : "repeat");
            field.setAccessible(true);
            field.set(null, null);
        }
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        home = AppDriver.launch();
        server = AppDriver.serve(folder);
        ((AlertDialog) AppDriver.dialog(home.getString(R.string.download_extra_data))).getButton(Dialog.BUTTON_POSITIVE).performClick();
        until(() -> FileUtils.isHighlightDatabaseAvailable(home) && FileUtils.isPageDataAvailable(home));
        return home;
    }

    /** Taps the shown view with this text (or its nearest clickable parent). */
    static void tapText(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.idle();
    }

    static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the drawer by the menu button (it shows by itself at the first start) and taps an item. */
    void menu(int item) throws Exception {
        View drawer = home.findViewById(R.id.fragment_navigation_drawer);
        if (!((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer)) {
            AppDriver.touch(home.findViewById(R.id.menuImageButton));
            frames();
        }
        tapText(home.findViewById(R.id.fragment_navigation_drawer), home.getString(item));
        frames();
    }

    /** Lays the screen out at the display's size and draws it once. */
    void draw() {
        View screen = home.getWindow().getDecorView();
        DisplayMetrics size = home.getResources().getDisplayMetrics();
        screen.measure(View.MeasureSpec.makeMeasureSpec(size.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, size.widthPixels, size.heightPixels);
        screen.draw(new Canvas(Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888)));
    }

    /** Draws the screen for a second, as the device does while something moves. */
    void frames() throws Exception {
        for (int i = 0; i < 50; i++) {
            runServices();
            draw();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Opens the reader from the index at a sura's first page. */
    PagerFragment openSura(String name) throws Exception {
        tapSura(name);
        return settle();
    }

    /** Taps the sura in the index, once its list shows it, and waits for the reader. */
    void tapSura(String name) throws Exception {
        menu(R.string.browse_quran);
        until(() -> {
            draw();
            return content() instanceof FreeIndexFragment && content().getView() != null && find(content().getView(), name) != null;
        });
        tapText(content().getView(), name);
        until(() -> content() instanceof PagerFragment && content().getView() != null);
    }

    /** Lays the screen out and runs it until the shown pages have their images. */
    PagerFragment settle() throws Exception {
        final PagerFragment pager = (PagerFragment) content();
        frames();
        until(() -> {
            draw();
            return shown() != null && loaded(shown());
        });
        return pager;
    }

    /** The pager's page on screen. */
    View shown() {
        ViewPager view = content().getView().findViewById(R.id.quran_pager);
        Fragment page = ((QuranPagerAdapter) view.getAdapter()).getFragment(view.getCurrentItem());
        return page == null ? null : page.getView();
    }

    private static boolean loaded(View view) {
        if (view instanceof HighlightingImageView && view.getVisibility() == View.VISIBLE) {
            return ((HighlightingImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!loaded(((ViewGroup) view).getChildAt(i))) return false;
            }
        }
        return true;
    }

    /** The page the pager shows. */
    int page() {
        ViewPager view = content().getView().findViewById(R.id.quran_pager);
        return 604 - view.getCurrentItem();
    }

    /** Drags a finger across the pager: towards the left turns to the page before, in mushaf order. */
    void swipe(boolean left) {
        ViewPager view = content().getView().findViewById(R.id.quran_pager);
        long t = SystemClock.uptimeMillis();
        float from = left ? 400 : 80;
        float step = left ? -40 : 40;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 800, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + i * step, 800, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, from + 8 * step, 800, 0));
    }

    /** Presses and releases a key, as the device hands it to the window. */
    void key(int code) throws Exception {
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        home.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }

    /** Taps the page once if the action bar is hidden, so that it shows (a tap on the page toggles it). */
    void showBar() throws Exception {
        if (!home.getSupportActionBar().isShowing()) {
            View page = shown().findViewById(R.id.page_image);
            press(page, 100, 100, 0);
        }
        assertTrue(home.getSupportActionBar().isShowing());
    }

    /** Taps the view described (for accessibility) by the string. */
    void tapDescribed(View root, int description) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, home.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        AppDriver.touch(found.get(0));
    }

    /** Touches a view at a point for the given time (both clocks run: the page times the touch itself). */
    static void press(View view, float x, float y, long millis) throws Exception {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Touches the n-th ayah of a page image (its box, drawn through the image's matrix). */
    static void pressAyah(HighlightingImageView image, int width, int n, long millis) throws Exception {
        int[] r = box(width, n);
        float[] point = {(r[0] + r[2]) / 2f, (r[1] + r[3]) / 2f};
        image.getImageMatrix().mapPoints(point);
        press(image, point[0] + image.getPaddingLeft(), point[1] + image.getPaddingTop(), millis);
    }

    Fragment content() {
        return AppDriver.content(home);
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs the step with no network, as the device does when it has none. */
    void offline(Step step) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        step.run();
        shadowOf(cm).setActiveNetworkInfo(network);
    }

    @Override
    protected void after() {
        if (server != null) server.stop();
        super.after();
    }
}
