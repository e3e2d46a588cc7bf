/*
 * Drives the app shell through its non-khatmah jobs: the splash permission gate, drawer
 * navigation, language switching, a setting that changes volume-key paging, the other-apps screen,
 * the permission panels, and downloading missing page data from a local stub server. Each test
 * starts with the settings singleton cleared and only the first drawer item selected, and
 * afterwards the default locale and the singleton are reset, so no test inherits another's state.
 * Static helpers skip permission prompts among started activities, tap dialog rows, install link
 * handlers, collect buttons, pass download starts to the service and build zip files for the
 * server.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.garvitor.framework.android.ui.activity.AbstractSplashActivity;
import com.talnerio.islamhouse.quran.AppDriver;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.AboutFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.AppSettingsFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.CreateKhatmah;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.FreeIndexFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.HelpFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.HomeFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahSteps;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.LanguageDialog;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.NavigationDrawerFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.PagerFragment;
import com.talnerio.islamhouse.quran.service.QuranDownloadService;
import com.talnerio.islamhouse.quran.stub.DownloadServer;
import com.talnerio.islamhouse.quran.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The locale in force before the test, saved because the language test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void freshProcess() {
        // a new process: no settings object of an earlier test, the drawer on its first item
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        for (MainMenu.MenuItem item : MainMenu.items) {
            // The identity comparison leaves exactly one item selected, the first.
            item.selected = item == MainMenu.items.get(0);
        }
    }

    @After
    public void leaveNoLanguage() {
        // Restores the saved locale and clears the settings again, so that an Arabic choice cannot
        // carry into the next test.
        Locale.setDefault(locale);
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
    }

    /** Denied storage: the splash keeps waiting, no task, no home screen. */
    @Test
    public void deniedStorageLeavesSplashWaiting() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs the splash through create, start and resume, by which point it has asked for
        // storage write permission.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // The result is handed back directly, with request code 2 and a denial.
        splash.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        AppDriver.idle();
        // The private background task is read by reflection and must not have started.
        assertFalse(ReflectionHelpers.<AbstractSplashActivity.BackgroundTask>getField(splash, "mBackgroundTask").isStarted());
        assertFalse(splash.isFinishing());
        // nextStarted skips permission prompts, so null means that no other activity, such as
        // home, was started.
        assertNull(nextStarted(splash));
    }

    @Test
    public void drawerItemsLeadWhereNavigatorSends() throws Exception {
        final HomeActivity home = AppDriver.launch();
        final NavigationDrawerFragment drawer = AppDriver.drawer(home);
        // first launch: the drawer shows itself; the menu button closes and opens it
        assertTrue(drawer.isDrawerOpen());
        AppDriver.tap(home.findViewById(R.id.menuImageButton));
        AppDriver.drawerSettles(home, false);

        // Each pick is followed by a wait for the expected content fragment rather than an
        // immediate check.
        AppDriver.menu(home, MainMenu.BROWSE_INDEX);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof FreeIndexFragment);
        AppDriver.menu(home, MainMenu.SETTINGS_INDEX);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof AppSettingsFragment);
        AppDriver.menu(home, MainMenu.HELP_INDEX);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof HelpFragment);
        View help = AppDriver.content(home).getView();
        // Help is laid out first so that its list has children to read. The first two texts are
        // the first question and its answer.
        AppDriver.layout(help);
        Resources res = home.getResources();
        assertEquals(Arrays.asList(res.getStringArray(R.array.questions)[0], res.getStringArray(R.array.answers)[0]),
                AppDriver.texts(help).subList(0, 2));
        AppDriver.menu(home, MainMenu.ABOUT_INDEX);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof AboutFragment);
        assertTrue(AppDriver.texts(AppDriver.content(home).getView()).contains(home.getString(R.string.about_version, "2.5.5")));
        // The marks item also opens FreeIndexFragment, the same type the browse item opens.
        AppDriver.menu(home, MainMenu.MARKS_INDEX);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof FreeIndexFragment);
        AppDriver.menu(home, MainMenu.HOME_INDEX);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof HomeFragment);
        // no plan yet: khatmat only asks to create one
        AppDriver.menu(home, MainMenu.KHATMAT_INDEX);
        // With no plan, the khatmat item only shows the create-plan toast, and the content stays
        // HomeFragment.
        AppDriver.idleUntil(() -> home.getString(R.string.create_new_khatamh).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(AppDriver.content(home) instanceof HomeFragment);

        // Sharing starts a chooser. Its wrapped intent's text is the share message, a newline, and
        // a store link ending in the package name.
        AppDriver.menu(home, MainMenu.SHARING_INDEX);
        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(home.getString(R.string.msg_share_app) + "\nhttps://play.google.com/store/apps/details?id="
                + home.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        AppDriver.menu(home, MainMenu.FREE_READS_INDEX);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof PagerFragment);
    }

    /** The next activity started, past the system's permission prompts. */
    static Intent nextStarted(Activity from) {
        // Pops started activities off the shadow's queue, skipping permission requests. Returns
        // the first other one, or null once the queue is empty.
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next;
    }

    /** Taps row {@code index} of the choice list of the dialog of that kind on screen. */
    static Dialog choose(Class<? extends Dialog> type, int index) throws Exception {
        Dialog dialog = AppDriver.dialog(type);
        // Laying out the decor view gives the list its child rows, which getChildAt needs before
        // the click.
        AppDriver.layout(dialog.getWindow().getDecorView());
        ListView list = dialog.findViewById(R.id.lst_methods);
        // performItemClick calls the list's item listener with the row, its position and its id,
        // as a user tap would.
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        // Pending work runs so that the choice's effects, such as a finish and restart, have
        // happened by return.
        AppDriver.idle();
        return dialog;
    }

    @Test
    public void languageChoiceRestartsHomeInThatLanguage() throws Exception {
        final HomeActivity home = AppDriver.launch();
        TextView banner = home.getSupportActionBar().getCustomView().findViewById(R.id.languageName);
        assertEquals("English", banner.getText().toString());
        // the drawer that a first start opens closes by back; the current language: the dialog closes, nothing restarts
        AppDriver.drawerSettles(home, true);
        home.onBackPressed();
        AppDriver.drawerSettles(home, false);
        AppDriver.touch(banner);
        // Row 1 is the language already in use, so the dialog closes, home keeps running and no
        // activity starts.
        assertFalse(choose(LanguageDialog.class, 1).isShowing());
        assertFalse(home.isFinishing());
        assertNull(nextStarted(home));

        // Arabic from the settings screen: home starts again in Arabic
        AppDriver.menu(home, MainMenu.SETTINGS_INDEX);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof AppSettingsFragment);
        ViewGroup rows = AppDriver.content(home).getView().findViewById(R.id.lyt_settings);
        // The language row is the last child of the settings rows.
        AppDriver.tap(rows.getChildAt(rows.getChildCount() - 1));
        // Row 0 picks Arabic. The current home finishes and a new HomeActivity is started.
        choose(LanguageDialog.class, 0);
        assertTrue(home.isFinishing());
        final HomeActivity arabic = AppDriver.startNext(home, HomeActivity.class);
        AppDriver.idleUntil(() -> AppDriver.content(arabic) instanceof HomeFragment);
        // Arabic resources are built from a copy of home's configuration, so the expected strings
        // come from the Arabic set and not from the default locale.
        Configuration ar = new Configuration(home.getResources().getConfiguration());
        ar.setLocale(new Locale("ar"));
        Resources arRes = home.createConfigurationContext(ar).getResources();
        TextView arBanner = arabic.getSupportActionBar().getCustomView().findViewById(R.id.languageName);
        // The Arabic banner must show entry 0 of the short-name array, the same index as the
        // chosen dialog row.
        assertEquals(arRes.getStringArray(R.array.language_short_discription)[0], arBanner.getText().toString());
        // the drawer opens on its side and lists the Arabic titles
        AppDriver.tap(arabic.findViewById(R.id.menuImageButton));
        AppDriver.drawerSettles(arabic, true);
        RecyclerView list = (RecyclerView) AppDriver.drawer(arabic).getView();
        assertTrue(AppDriver.texts(list).contains(arRes.getString(R.string.settings)));
    }

    /** The page the reader shows moves with the volume keys only once the settings row allows it. */
    @Test
    public void settingsRowsAreHonouredElsewhere() throws Exception {
        final HomeActivity home = AppDriver.launch();
        AppDriver.menu(home, MainMenu.FREE_READS_INDEX);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof PagerFragment);
        ViewPager pages = AppDriver.content(home).getView().findViewById(R.id.quran_pager);
        // The page index before any key press. With volume paging off, volume down must leave it
        // unchanged.
        int shown = pages.getCurrentItem();
        volumeDown(home);
        assertEquals(shown, pages.getCurrentItem());

        AppDriver.menu(home, MainMenu.SETTINGS_INDEX);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof AppSettingsFragment);
        ViewGroup rows = AppDriver.content(home).getView().findViewById(R.id.lyt_settings);
        // The volume-key row is the first child of the settings rows.
        CheckBox volumeKeys = (CheckBox) rows.getChildAt(0);
        assertEquals(home.getString(R.string.setting_volume_keys), volumeKeys.getText().toString());
        volumeKeys.performClick(); // a check box reports no click listener
        assertTrue(AppSettings.getInstance().isVolumeKeyNavigation());
        // back to the reader, which now pages with the volume key
        home.onBackPressed();
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof PagerFragment);
        pages = AppDriver.content(home).getView().findViewById(R.id.quran_pager);
        volumeDown(home);
        // With volume paging on, one volume-down press lowers the pager's item index by one.
        assertEquals(shown - 1, pages.getCurrentItem());
    }

    static void volumeDown(HomeActivity home) {
        // A full press, down then up, is sent, and pending work then runs so the pager has reacted
        // before the caller checks.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        AppDriver.idle();
    }

    /** Every button of the other-apps screen opens its app's store page, or its web page without a store. */
    @Test
    public void otherAppsOpenTheirStorePages() throws Exception {
        final HomeActivity home = AppDriver.launch();
        AppDriver.menu(home, MainMenu.ABOUT_INDEX);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof AboutFragment);
        AppDriver.tap(AppDriver.content(home).getView().findViewById(R.id.btn_other_apps));
        Intent next = nextStarted(home);
        assertEquals(OtherAppsActivity.class.getName(), next.getComponent().getClassName());
        OtherAppsActivity apps = Robolectric.buildActivity(OtherAppsActivity.class, next).setup().get();

        // checkActivities(true) makes startActivity fail when no installed activity resolves the
        // intent. The scheme handlers installed below therefore decide which link form the app can
        // open.
        shadowOf(home.getApplication()).checkActivities(true);
        // Only https links resolve at first, so the first button must fall back to its web store
        // page.
        handles("https");
        List<Button> buttons = new ArrayList<>();
        collect(apps.getWindow().getDecorView(), buttons);
        AppDriver.tap(buttons.get(0));
        String web = shadowOf(apps).getNextStartedActivity().getDataString();
        assertTrue(web, web.startsWith("https://play.google.com/store/apps/details?id="));

        // Once market links resolve as well, every button must open an ACTION_VIEW market link.
        handles("market");
        Set<String> pages = new HashSet<>();
        for (Button button : buttons) {
            AppDriver.tap(button);
            Intent store = shadowOf(apps).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            pages.add(store.getDataString());
        }
        // The buttons yield 13 distinct links. The first button's market link must carry the same
        // id as its web link, the text after '='.
        assertEquals(13, pages.size());
        assertTrue(pages.contains("market://details?id=" + web.substring(web.indexOf('=') + 1)));
    }

    /** Installs an app that views links of that scheme. */
    static void handles(String scheme) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Each scheme gets its own component, so https and market handlers can sit side by side.
        // addActivityIfNotPresent keeps an existing one.
        ComponentName viewer = new ComponentName("viewer." + scheme, "Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(pm).addActivityIfNotPresent(viewer);
        shadowOf(pm).addIntentFilterForActivity(viewer, filter);
    }

    static void collect(View view, List<Button> out) {
        // Walks the tree depth first, parent before children, so buttons are listed in view-tree
        // order. A view that is not a group ends the recursion.
        if (view instanceof Button) {
            out.add((Button) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Each panel asks for its access and hides once granted; a refusal keeps it; all granted closes. */
    @Test
    public void permissionPanelsHideAsAccessIsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are off and overlays are denied, so all three panels must start visible.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ShadowSettings.setCanDrawOverlays(false);
        final HomeActivity home = AppDriver.launch();
        // Tapping slot 1 then slot 2 opens plan creation, which launches PermissionDialog.
        KhatmahSteps.tapSlot(home, 1);
        KhatmahSteps.tapSlot(home, 2);
        AppDriver.idleUntil(() -> AppDriver.content(home) instanceof CreateKhatmah);
        Intent next = nextStarted(home);
        assertEquals(PermissionDialog.class.getName(), next.getComponent().getClassName());
        PermissionDialog dialog = Robolectric.buildActivity(PermissionDialog.class, next).setup().get();
        View location = dialog.findViewById(R.id.location_permission_layout);
        View notification = dialog.findViewById(R.id.notification_permission_layout);
        View overlay = dialog.findViewById(R.id.overlay_permission_layout);
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE),
                Arrays.asList(location.getVisibility(), notification.getVisibility(), overlay.getVisibility()));

        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        AppDriver.tap(firstButton(location));
        assertArrayEquals(asked, shadowOf(dialog).getLastRequestedPermission().requestedPermissions);
        // A denial keeps the location panel visible.
        dialog.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, location.getVisibility());
        AppDriver.tap(firstButton(location));
        // The grant is recorded in the application before the granted result arrives, so a check
        // of the actual permission state also sees it.
        shadowOf(app).grantPermissions(asked);
        dialog.onRequestPermissionsResult(2, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, location.getVisibility());

        AppDriver.tap(firstButton(notification));
        Intent settings = nextStarted(dialog);
        // Notification access goes through the app's details screen in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        // The result code is RESULT_CANCELED, yet the panel hides because notifications are now
        // enabled. The panel follows the notification state, not the code.
        shadowOf(dialog).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, notification.getVisibility());
        // The overlay panel still shows, so the dialog stays open.
        assertFalse(dialog.isFinishing());

        AppDriver.tap(firstButton(overlay));
        Intent overlays = nextStarted(dialog);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlays.getAction());
        // The overlay request names this package in a package: data URI.
        assertEquals("package:" + app.getPackageName(), overlays.getDataString());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(dialog).receiveResult(overlays, Activity.RESULT_CANCELED, null);
        // Once the last access is granted, the dialog finishes.
        assertTrue(dialog.isFinishing());
    }

    static Button firstButton(View panel) {
        // Takes the first button in tree order within the panel, the one that asks for that
        // access.
        List<Button> buttons = new ArrayList<>();
        collect(panel, buttons);
        return buttons.get(0);
    }

    /**
     * An older install without the first page's font and the ayah coordinates: home asks, the
     * server is down (error, retry), then up: both come with a progress dialog.
     */
    @Test
    public void downloadPromptFetchesMissingPageData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File fonts = new File(FileUtils.getPagesPath(app));
        fonts.mkdirs();
        // Creates empty font files for pages 2 to 604, named like QCF_P002.TTF through %03d, so
        // that only page 1's font is missing.
        for (int page = 2; page <= 604; page++) {
            new File(fonts, String.format(Locale.US, "QCF_P%03d.TTF", page)).createNewFile();
        }
        File folder = tmp.newFolder();
        // The entries of each zip are named files whose content is the bytes of their own name.
        zip(new File(folder, "fonts/sura_001.zip"), "QCF_P001.TTF", "QCF_BSML.TTF");
        zip(new File(folder, "databases/ayahinfo.zip"), "ayahinfo_1024.db", "ayahinfo_512.db");
        // The server is started and stopped at once, so the first download attempt finds it down.
        AppDriver.serve(folder).stop();

        final HomeActivity home = AppDriver.launch();
        // Home prompts for the extra data. Confirming queues download service starts.
        AppDriver.idleUntil(() -> home.pendingDialog != null && home.pendingDialog.isShowing());
        assertEquals(home.getString(R.string.download_extra_data), message(home.pendingDialog));
        AppDriver.tap(home.pendingDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // One created service instance handles every queued start through runDownloads.
        ServiceController<QuranDownloadService> service = Robolectric.buildService(QuranDownloadService.class).create();
        runDownloads(home, service);
        AppDriver.idleUntil(() -> home.currentDialog != null && home.currentDialog.isShowing());
        assertEquals(home.getString(R.string.download_error_network_retry), message(home.currentDialog));

        DownloadServer server = AppDriver.serve(folder);
        final List<String> states = new ArrayList<>();
        // Records each local progress broadcast as state plus progress, such as downloading100 or
        // success-1. The progress is -1 when absent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("state") + intent.getIntExtra("progress", -1));
            }
        }, new IntentFilter("com.talnerio.islamhouse.quran.download.ProgressUpdate"));
        // Retry, with the server now up, queues the downloads again.
        AppDriver.tap(home.currentDialog.getButton(DialogInterface.BUTTON_POSITIVE));
        runDownloads(home, service);
        // The wait is over when page 1's font exists, the highlight database is available and the
        // settings no longer ask to fetch pages.
        AppDriver.idleUntil(() -> new File(fonts, "QCF_P001.TTF").exists()
                && FileUtils.isHighlightDatabaseAvailable(home) && !AppSettings.getInstance().shouldFetchPages());
        server.stop();
        // A successful download leaves no dialog open.
        assertNull(home.currentDialog);
        // the downloads reported their progress, to the end
        assertTrue(states.toString(), states.contains("downloading100") && states.contains("success-1"));
    }

    static void runDownloads(Activity from, ServiceController<QuranDownloadService> service) {
        // Drains the activity's queued service starts and passes only QuranDownloadService starts
        // to the controller. Any other start is dropped.
        for (Intent next; (next = shadowOf(from).getNextStartedService()) != null; ) {
            if (QuranDownloadService.class.getName().equals(next.getComponent().getClassName())) {
                // The start is delivered with flags 0 and start id 1.
                service.withIntent(next).startCommand(0, 1);
            }
        }
    }

    static String message(Dialog dialog) {
        // Reads the text of the framework's standard message view in an alert dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void zip(File file, String... names) throws Exception {
        // Creates the fonts or databases subfolder that the server path expects.
        file.getParentFile().mkdirs();
        // try-with-resources closes the zip stream, which also finishes the archive, even when a
        // write throws.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry's content is its name's bytes in the platform default charset.
                out.write(name.getBytes());
            }
        }
    }
}
