/*
 * Hosts the khatmah reading screens: one content fragment slot and a navigation drawer, with
 * fragment switching handed to ContentNavigator, while the activity serves as callback target for
 * fragments, adapters, presenters and download receivers. onCreate upgrades preferences, binds the
 * toolbar and drawer, shows the home fragment when the slot is empty and registers a receiver for
 * notification khatmahs. Those are applied at once, or held until onResume while paused. onResume
 * registers two download receivers, probes the maximum bitmap height (retrying through a handler)
 * before the download task, and re-reads the launch intent for a KHATMAH_EXTRA id. The paused
 * flag, set in onPause and cleared in onResume, gates both the notification receiver and the
 * height retries.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.model.page.SuraAyahPage;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.PlanSource;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.KhatmahAdapter;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.WirdAdapter;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.customviews.MyToolbar;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.BookmarkFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.CreateKhatmah;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.FreeIndexFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.HomeFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahDetails;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahsFragments;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.NavigationDrawerFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.PagerFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.QuranIndexSuraJuzFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.SearchFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.SearchParentFragment;
import com.talnerio.islamhouse.quran.presentation.repository.KhatmahRepository;
import com.talnerio.islamhouse.quran.task.pool.PooledPresenterExecutor;
import com.talnerio.islamhouse.quran.presentation.threading.MainThreadExecutor;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahCompletionView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahsView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.KhatmahLoadPresenter;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.KhatmahsPresenter;
import com.talnerio.islamhouse.quran.service.LocationService;
import com.talnerio.islamhouse.quran.service.util.DefaultDownloadReceiver;
import com.talnerio.islamhouse.quran.ui.widgets.QuranMaxImageView;
import com.talnerio.islamhouse.quran.util.ConnectivityHelper;
import com.talnerio.islamhouse.quran.util.Preferences;
import com.talnerio.islamhouse.quran.util.ReaderSettings;
import com.garvitor.framework.android.utils.DeviceUtils;
import com.garvitor.framework.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The listener interfaces let each fragment, adapter, presenter and receiver call back into this
 * activity, which mostly forwards the call to a ContentNavigator created for it.
 */
public class HomeActivity extends BaseActivity
        implements DefaultDownloadReceiver.DownloadCallback, NavigationDrawerFragment.NavigationListener,
        HomeFragment.InteractionListener, QuranIndexSuraJuzFragment.QuranIndexListener,
        BookmarkFragment.VerseNavigationListener, SearchFragment.SearchCallback, KhatmahAdapter.OnKhatmahClickListener,
        KhatmahsView.KhatmahView, WirdAdapter.WirdListener, KhatmahCompletionView.CompletionListener {


    public static String TAG = "HomeActivity";
    protected AsyncTask<Void, Void, Boolean> downloadTask;
    /**
     * Checked by onError so a download error dialog is not raised while this one is showing;
     * dismissed and cleared in onPause.
     */
    protected AlertDialog currentDialog = null;
    protected AlertDialog pendingDialog = null;
    /**
     * Holds the receiver most recently built by startDownloadReceiver; after onResume that is the
     * type-1 receiver, because the type-5 one has been moved to pagesDownloadReceiver.
     */
    protected DefaultDownloadReceiver downloadReceiver = null;
    private DefaultDownloadReceiver pagesDownloadReceiver = null;
    /**
     * True from onPause until onResume; while set, the notification receiver queues intents and
     * the max-height handler drops its retries.
     */
    protected boolean paused = false;
    private NavigationDrawerFragment navigationDrawer;
    private ImageButton backButton, menuButton;
    private MyToolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * Set true in onCreate, onNewIntent, onResume and onResumeFragments, and false once instance
     * state is saved; read through isActive.
     */
    private boolean active;
    /**
     * Start point for logTiming, which measures the millis since the previous call and then resets
     * it to now.
     */
    public long lastTimestamp;
    /**
     * Id from KHATMAH_EXTRA, kept so showKhatmahs can pick that khatmah once the presenter
     * delivers the list.
     */
    private int pendingKhatmahId;
    /**
     * From the last_notification extra; handed once to showKhatmahsOrCreate and then cleared.
     */
    private boolean lastNotification;
    /**
     * Notification intent received while paused, replayed in onResume when hasPendingIntent is
     * set; a later one overwrites an earlier one.
     */
    private Intent pendingIntent;
    /**
     * Handed to KhatmahLoadPresenter in onResult, after being disabled.
     */
    private Preferences networkState = new Preferences();
    private QuranMaxImageView backgroundImage;
    /**
     * Counts failed height lookups made by maxHeightHandler; at the fifth it stops retrying.
     */
    private int maxHeightAttempts;
    /**
     * Retries the max bitmap height lookup, with what 1 as its only message. A reading above -1 is
     * stored through onMaxBitmapHeight; otherwise it re-posts itself one second later. Example:
     * onResume's check fails and posts after 500 ms, the handler fails and retries at 1 s
     * intervals, and at the fifth failure it logs and moves on without a height.
     */
    private Handler maxHeightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stale messages are dropped once the activity is finishing or paused; onResume posts
            // a fresh one if the stored height is still -1.
            if (msg.what != 1 || backgroundImage == null || isFinishing() || paused) {
                return;
            }

            int maxHeight = backgroundImage.getMaxBitmapHeight();
            if (maxHeight > -1) {
                onMaxBitmapHeight(maxHeight);
            } else {
                maxHeightAttempts++;
                if (maxHeightAttempts != 5) {
                    Logger.d("trying to get the max height in a sec...");
                    maxHeightHandler.sendEmptyMessageDelayed(1, 1000);
                    return;
                } else {
                    Logger.d("giving up on getting the max height...");
                }
            }
            // Reached on success or after giving up; unlike onResume, this path does not consult
            // pref_ask_for_download.
            startDownloadTask();
        }
    };
    private boolean hasPendingIntent;
    /**
     * Registered in onCreate for NOTIFICTION_ACTION and unregistered only in onDestroy, so it also
     * fires while the activity is paused, hence the queueing.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!paused) {
                handleNotificationIntent(intent);
            } else {
                pendingIntent = intent;
                hasPendingIntent = true;

            }
        }
    };
    /**
     * Reads the khatmahs list from the intent and acts on the fragment in the content slot: the
     * home fragment just shows the list, while the khatmahs fragment navigates to the khatmah at
     * index. A missing or empty list, or any other fragment, does nothing.
     */
    private void handleNotificationIntent(Intent intent){
        ArrayList<Khatamh> khatmahsFromNotification = intent.getParcelableArrayListExtra("khatmahs");
        if (khatmahsFromNotification == null || khatmahsFromNotification.isEmpty()){
            return;
        }
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (currentFragment!= null && currentFragment instanceof HomeFragment){
            HomeFragment homeFragment = (HomeFragment)currentFragment;
            homeFragment.showKhatmahs(khatmahsFromNotification);
        } else if (currentFragment!= null && currentFragment instanceof KhatmahsFragments){
            // The index defaults to 0 when absent, and an index outside the list is dropped.
            int selectedKhatmah = intent.getIntExtra("index", 0);
            if (selectedKhatmah < 0 || selectedKhatmah >= khatmahsFromNotification.size()) {
                return;
            }
            Khatamh newKhatmah = khatmahsFromNotification.get(selectedKhatmah);
            // True when the current wird is the last one, e.g. findCurrentWirdIndex 29 with 30
            // wirds.
            boolean newCreatedKhatmah = (newKhatmah.findCurrentWirdIndex() == newKhatmah.getWirdCount()-1);
            ContentNavigator.createFor(this).showKhatmahsOrCreate(khatmahsFromNotification, selectedKhatmah, newCreatedKhatmah);
        }

    }
    /**
     * Rebuilds a KhatmahsFragments from the current one's list and selected index and swaps it
     * into the content slot, so the screen is recreated with the same selection.
     */
    private void createKhatmahFragment(KhatmahsFragments khatmahsFragments){
        int currentIndex = khatmahsFragments.getCurrentKhatmahIndex();
        ArrayList<Khatamh> allKhatmahs = khatmahsFragments.getAllKhatmahs();
        KhatmahsFragments newKhatmahsFragment =  KhatmahsFragments.newInstance(allKhatmahs, currentIndex);
        ContentNavigator.replaceFragment(this, newKhatmahsFragment, R.id.content_fragment, "CREATE_KHATMAH_TAG", false);

    }

    private void logTiming(String message) {
        long timestamp = System.currentTimeMillis();
        String finalMessage = "" + (timestamp - lastTimestamp);
        lastTimestamp = System.currentTimeMillis();
    }

    public static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds a cancelable receiver for the download type, registers it for the local
     * ProgressUpdate broadcast and stores it in downloadReceiver, overwriting any earlier one.
     * Type 5 reports to a PagesDownloadHandler; every other type reports to this activity's
     * DownloadCallback methods.
     */
    private void startDownloadReceiver(int downloadType) {
        downloadReceiver = new DefaultDownloadReceiver(this, downloadType);
        downloadReceiver.setCancelable(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("com.talnerio.islamhouse.quran.download.ProgressUpdate"));
        downloadReceiver.setListener(downloadType == 5 ? new PagesDownloadHandler(this) : this);
    }

    /**
     * Starts the location service directly when fine location is already granted; otherwise
     * onRequestPermissionsResult starts or stops it once the user answers.
     */
    private void requestLocationPermission() {
        if (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION, this)) {
            startLocationService();
        } else {
            // You can directly ask for the permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE);
        }
    }

    /*
     * 1. Initializes the Quran library 
     * 2. Applies any necessary preferences 
     *    migrations between versions
     */
    private void upgradePreferences() {
        initQuranLibrary();

        AppSettings appSettings = AppSettings.getInstance();
        // The 243 flag marks the upgrade as done, so this block runs once: it upgrades pages,
        // records upgrade version 255 and drops the older 242 flag.
        if (!appSettings.contains(R.string.pref_upgrade_to_243)) {
            new DownloadHelper(HomeActivity.this).upgradePages();
            appSettings.setUpgradeVersion(255);
            appSettings.remove(R.string.pref_upgrade_to_242);
            appSettings.setUpgradeTo243(true);
        }
    }

    /**
     * Must follow setContentView, since the views and the drawer fragment come from home_activity.
     * The toolbar becomes the support action bar before resetActionBar, which reads
     * getSupportActionBar and both buttons.
     */
    private void bindViews() {
        backgroundImage = (QuranMaxImageView) findViewById(R.id.img_background);
        backButton = (ImageButton) findViewById(R.id.back);
        menuButton = (ImageButton) findViewById(R.id.menuImageButton);
        toolbar = (MyToolbar) findViewById(R.id.appBar);
        setSupportActionBar(toolbar);
        resetActionBar();
        navigationDrawer = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        navigationDrawer.setUp(R.id.fragment_navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
    }

    /**
     * Turns off every home and up affordance of the action bar, so the toolbar shows no navigation
     * icon of its own beside the custom back and menu buttons.
     */
    private void resetToolbarActions() {
        toolbar.setNavigationIcon(null);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(null);
    }

    /**
     * Sends the START_LOCATION_LISTENER action to LocationService; stopLocationService stops the
     * same service without an action.
     */
    private void startLocationService() {
        Intent intentLocation = new Intent(getApplication(), LocationService.class);
        intentLocation.setAction("com.talnerio.islamhouse.quran.action.START_LOCATION_LISTENER");
        startService(intentLocation);
    }

    /**
     * Each call builds a new DownloadTask on a fresh DownloadHelper and replaces the downloadTask
     * reference.
     */
    private void startDownloadTask() {
        downloadTask = new DownloadHelper(HomeActivity.this).new DownloadTask();
        downloadTask.execute();   
    }

    private void stopLocationService() {
        Intent intentLocation = new Intent(getApplication(), LocationService.class);
        stopService(intentLocation);
    }

    /**
     * Builds the non-cancelable dialog on first use and reuses it afterwards; a second call while
     * it is showing does nothing.
     */
    @Override
    public void showProgress() {
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.process_progress));
            progressDialog.setCancelable(false);
        }
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    @Override
    public void showEmptyState() {

    }

    /**
     * The sura and ayah arrive as text and are parsed. The page argument is ignored in favor of
     * PageLookup, and non-numeric input is logged and dropped.
     */
    @Override
    public void onVerseSelected(int page, String suraText, String text, String ayahText, String verseId) {
        int sura;
        int ayah;
        try {
            sura = Integer.parseInt(suraText);
            ayah = Integer.parseInt(ayahText);
        }catch (NumberFormatException ex){
            ex.printStackTrace();
            return;
        }
        ContentNavigator.createFor(this).openPagerAt(null, sura, ayah, PageLookup.getPageForSuraAyah(sura, ayah), -1, -1);
    }

    /**
     * position is a position in the adapter's list. Paces 1 to 4 pick the action, and any other
     * pace does nothing.
     */
    @Override
    public void onKhatmahClick(View view, KhatmahAdapter adapter, int position) {
        Khatamh khatmah = adapter.getKhatmahs().get(position);
        switch (khatmah.getPace()){
            case 1:
                ContentNavigator.createFor(this).startKhatmah(khatmah);
                break;
            case 2:
                ContentNavigator.createFor(this).showKhatmahs(adapter.getKhatmahs(), position);
                break;
            case 3:
                // When isAllAdded holds, the creation form opens empty; otherwise the click only
                // expands or collapses the list and redraws it.
                boolean checkKhatmahIsAll = KhatmahAdapter.isAllAdded(adapter.getKhatmahs());
                if (checkKhatmahIsAll){
                    ContentNavigator.createFor(this).showNewKhatmahForm(null);
                } else {
                    adapter.toggleExpanded();
                    adapter.notifyDataSetChanged();
                }
                break;
            case 4:
                ContentNavigator.createFor(this).showNewKhatmahForm(khatmah);
                break;
        }

    }
    /**
     * Starts from resetActionBar, then installs v full-width as the custom view when given, sets
     * the menu button image and shows the back button on request. drawableID must name a drawable
     * resource. resetToolbarActions runs again last so no home or up icon returns.
     */
    public void setActionBarCustomView(View v, String msg, int drawableID, boolean hasBackButton){
        resetActionBar();
        if (v != null){
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,ActionBar.LayoutParams.WRAP_CONTENT);
            getSupportActionBar().setCustomView(v, layout);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
        }
        Drawable menuDrawable = getResources().getDrawable(drawableID);
        menuButton.setImageDrawable(menuDrawable);
        backButton.setVisibility(hasBackButton ? View.VISIBLE : View.GONE);
        resetToolbarActions();
    }

    /**
     * Answers by popping the top back-stack entry, returning to the previous screen.
     */
    @Override
    public void showKhatmah(Khatamh khatmahs) {
        popFragmentBackStack();
    }

    @Override
    public void onWirdClick(Khatamh khatmah, int page) {
        ContentNavigator.createFor(this).openPageForKhatmah(khatmah, page);
    }

    @Override
    public void onItemSelected(Khatamh khatmah,MainMenu.MenuItem item) {
        ContentNavigator.createFor(this).handleMenuItem(khatmah, item);
    }

    /**
     * Opens the pager at the plan source's sura, ayah and page, tied to the given khatmah.
     */
    @Override
    public void onIndexItemSelected(Khatamh khatmah, PlanSource planSource) {
        SuraAyahPage source = planSource.getSource();
        ContentNavigator.createFor(this).openPagerAt(khatmah, source.sura, source.ayah, source.page, -1, -1);
    }

    /**
     * Clears the creation form off the stack first, then reacts to the fragment found: a khatmahs
     * screen is rebuilt with its list and index, a details screen is popped. When wirdSelected,
     * the wird list of khatamh is shown afterwards.
     */
    @Override
    public void showKhatmahWithStatus(Khatamh khatamh, boolean wirdSelected) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (fragment instanceof CreateKhatmah){
            popFragmentBackStack();
            fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        }
        if (fragment instanceof KhatmahsFragments) {
                createKhatmahFragment((KhatmahsFragments)fragment);
            }

        if (fragment instanceof KhatmahDetails) {
            popFragmentBackStack();
        }
        logTiming("time loading 4");
        
        if (wirdSelected) {
            ContentNavigator.createFor(this).showWirds(khatamh, false);
        }
        logTiming("time loading 5");
    }
    
    

    /**
     * Picks the khatmah whose id equals pendingKhatmahId, falling back to index 0 when none
     * matches; with duplicate ids the last match wins. Pace 1 resumes that khatmah directly, and
     * any other pace shows the list with it selected. The list must not be empty, since the chosen
     * index is read unconditionally.
     */
    @Override
    public void showKhatmahs(List<Khatamh> khatmahs) {
        int currentKhatmah = 0;
        for (int i=0; i<khatmahs.size(); i++){
            if (pendingKhatmahId == khatmahs.get(i).getKhatmahId()){
                currentKhatmah = i;
            }
        }
        if (khatmahs.get(currentKhatmah).getPace() == 1) {
            ContentNavigator.createFor(this).resumeKhatmah(khatmahs.get(currentKhatmah));
        } else {
            // The cast requires the presenter to deliver an ArrayList.
            ContentNavigator.createFor(this).showKhatmahsOrCreate((ArrayList<Khatamh>) khatmahs, currentKhatmah, lastNotification);
            // Reset so the notification flag applies to one display only.
            lastNotification = false;
        }
    }

    @Override
    public void onResult(boolean synced) {
        // Only a synced result disables networkState and runs the check once more, which then
        // reports false.
        if (synced) {
            networkState.setEnabled(false);
            KhatmahLoadPresenter loadPresenter = new KhatmahLoadPresenter(PooledPresenterExecutor.getInstance(),
                    MainThreadExecutor.getInstance(), networkState, this);
            loadPresenter.checkReadingState();
        }
    }

    /**
     * Called by the type-1 receiver only; the type-5 receiver reports to PagesDownloadHandler
     * instead.
     */
    @Override
    public void onSuccess() {
        AppSettings.getInstance().remove(R.string.pref_should_fetch_pages);

    }

    /**
     * The download error dialog is skipped while currentDialog is showing, so two dialogs do not
     * stack.
     */
    @Override
    public void onError(int error) {
        if (currentDialog == null || !currentDialog.isShowing()) {
            new DownloadHelper(HomeActivity.this).showDownloadError(error);
        }

    }

    /**
     * Requires the current layout to hold txt_results_title; the results and sura counts fill the
     * search_results_count format.
     */
    @Override
    public void onResultsCounted(int resultsCount, int suras) {
        ((TextView) findViewById(R.id.txt_results_title)).setText(getString(R.string.search_results_count, resultsCount, suras));
    }

    /**
     * Unlike the text overload, this one passes the given page straight through.
     */
    @Override
    public void onVerseSelected(int page, int sura, int ayah) {
        ContentNavigator.createFor(this).openPage(sura, ayah, page);
    }

    /**
     * Goes through onBackPressed, so the drawer and content-fragment checks apply to this click as
     * well.
     */
    public void backButtonHandler(View v){
        onBackPressed();
    }

    public void goToPage(int sura, int ayah) {
        ContentNavigator.createFor(this).highlightSuraAyah(sura, ayah);
    }

    /**
     * Overlay aligns the content's top with the toolbar's top and uses the semi-transparent
     * colour, so content runs under the bar; otherwise content starts below an opaque toolbar. The
     * content view must sit in a RelativeLayout for these params to apply.
     */
    public void setToolbarOverlay(boolean overlay){
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (overlay){
            layout.addRule(RelativeLayout.ALIGN_TOP, R.id.appBar);
            findViewById(R.id.appBar).setBackgroundColor(getResources().getColor(R.color.semi_transparent_primary_color));
        } else {
            layout.addRule(RelativeLayout.BELOW, R.id.appBar);
            findViewById(R.id.appBar).setBackgroundColor(getResources().getColor(R.color.primary_color));
        }
        findViewById(R.id.content_fragment).setLayoutParams(layout);
    }

    /**
     * Stores the height in both AppSettings and ReaderSettings; the AppSettings copy is what
     * onResume compares with -1 to decide whether to probe again.
     */
    protected void onMaxBitmapHeight(int maxTextureHeight) {
            Logger.d("got max height height of " + maxTextureHeight);
            AppSettings.getInstance().setMaxBitmapHeight(maxTextureHeight);
            ReaderSettings.getInstance().setMaxBitmapHeight(maxTextureHeight);
    }
 
    /**
     * Looks the drawer up afresh rather than using the field, and skips the update when it is
     * absent.
     */
    public void updateDrawerSelection(int viewId) {
        NavigationDrawerFragment navigationDrawer = ((NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer));
        if (navigationDrawer != null) {
            navigationDrawer.setSelectedItem(viewId);
        }
    }

    /**
     * Replaces the toolbar background, overriding any colour set by setToolbarOverlay.
     */
    public void setToolbarColor(int color){
        findViewById(R.id.appBar).setBackgroundDrawable(new ColorDrawable(color));
    }


    /**
     * Does nothing when showProgress never built the dialog or it is already hidden.
     */
    @Override
    public void hideProgress() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    public boolean isActive() {
        return active;
    }

    public void popFragmentBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Looks up the platform status_bar_height dimension by name and returns 0 when it is not
     * defined.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Returns the largest of the toolbar's and its two buttons' heights, all 0 before layout; e.g.
     * toolbar 56 with buttons 48 gives 56.
     */
    public int getToolbarHeight() {
        int height = Math.max(toolbar.getHeight(), 0);
        height = Math.max(toolbar.findViewById(R.id.back).getHeight(), height);
        height = Math.max(toolbar.findViewById(R.id.menuImageButton).getHeight(), height);
        return height;
    }

    public void menuButtonHandler(View v) {
        ContentNavigator.createFor(this).handleMenuItem(null, null);
    }

    /**
     * Shows the toast only when ConnectivityHelper reports no connection, posting it to the UI
     * thread so worker threads can call this.
     */
    public void showNetworkError() {
        if (ConnectivityHelper.getConnectionState(this) != ConnectivityHelper.NONE) {
            return;
        } else
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HomeActivity.this, getString(R.string.download_error_network), Toast.LENGTH_SHORT).show();

                }
            });
            
        }

    protected void initQuranLibrary() {
        ReaderSettings.initialize(this);
    }
    
    /**
     * Order matters: an open drawer closes and consumes the press. Otherwise the creation form
     * refreshes its fields or the search screen applies its page selection before normal back
     * handling, and the pager consumes the press when it had help showing.
     */
    @Override
    public void onBackPressed() {
        DeviceUtils.hideSoftKeyboard(this);
        final NavigationDrawerFragment drawer = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        if (drawer.isDrawerOpen()){
            drawer.toggleDrawer();
            return;
        }
        
        final Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (contentFragment instanceof CreateKhatmah) {
            ((CreateKhatmah)contentFragment).refreshFields();
        } else if (contentFragment instanceof SearchParentFragment){
             ((SearchParentFragment)contentFragment).applyPageSelection();
        } else if (contentFragment instanceof PagerFragment){
            if (((PagerFragment)contentFragment).hideHelpIfShown()){//if Help window opened we should close it first
                return;
            }
        }
        super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features are requested before super.onCreate and setContentView, since Android
        // rejects them once content is set.
        this.supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        active = true;
        ContentNavigator.createFor(this);
        setContentView(R.layout.home_activity);
        upgradePreferences();
        bindViews();
        
        setNetworkStateChangedListener(null);
        setupNetworkStateReceiver();
        onNewIntent(getIntent());
        // Only an empty slot gets the home fragment, so a fragment restored from saved state is
        // kept.
        if (getSupportFragmentManager().findFragmentById(R.id.content_fragment) == null) {
            ContentNavigator.createFor(this).showHomeFragment(true);
        }
        // Registered on the context rather than LocalBroadcastManager, and kept until onDestroy.
        registerReceiver(updateReceiver, new IntentFilter("NOTIFICTION_ACTION"));

        requestLocationPermission();

    }
    

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(updateReceiver);
        super.onDestroy();
       }

    public void onHelpClicked(View v) {
        ContentNavigator.createFor(this).showHelpAndCloseDrawer();
    }


    public void onHomeFragmentInteraction(View view) {
        view.getId();
    }
        
  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment contentFrag = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // check that we are displaying the main pager fragment
            if (contentFrag instanceof PagerFragment) {
                // only handle the volume event if handled by the fragment 
                // itself, and in case of failure fallback to the default
                // action
                return ((PagerFragment)contentFrag).handleVolumeKey(keyCode, event) || super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Mirrors onKeyDown, so releasing a volume key the pager pages with is consumed as well.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Fragment contentFrag = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            if (contentFrag instanceof PagerFragment){
                return ((PagerFragment)contentFrag).isVolumeKeyForPaging(keyCode, event) || super.onKeyUp(keyCode, event);
            }
        }
        return super.onKeyUp(keyCode, event);
    }


    public void onLanguageClicked(View v) {
        ContentNavigator.createFor(this).showRestartDialogAndClose();
    }

    /**
     * Also called from onCreate and from every onResume with getIntent(); the KHATMAH_EXTRA is
     * taken off the intent once read, so it loads once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the getIntent calls in onResume see this intent.
        setIntent(intent);
        active = true;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int khatmahId = extras.getInt("KHATMAH_EXTRA", -1);
            intent.removeExtra("KHATMAH_EXTRA");
            extras.getInt("index", 0);
            lastNotification = extras.getBoolean("last_notification", false);
            // The presenter loads cached khatmahs and answers through showKhatmahs, which reads
            // pendingKhatmahId; the id is set before loadCache so it is in place whenever the
            // reply arrives.
            if (khatmahId != -1) {
                KhatmahRepository dbRepository = new KhatmahRepository(this);
                KhatmahsView.KhatmahView khatmahsView = this;
                KhatmahsPresenter loadKhatmahsPresenter = new KhatmahsPresenter(PooledPresenterExecutor.getInstance(),
                        MainThreadExecutor.getInstance(), dbRepository, khatmahsView);
                pendingKhatmahId = khatmahId;
                loadKhatmahsPresenter.loadCache();
            }
        }
    }


    /**
     * Requires the two receivers built in onResume. Listeners are detached before unregistering so
     * no update reaches the pausing activity, and both are rebuilt on the next resume. Open
     * dialogs are dismissed and their references cleared.
     */
    @Override
    protected void onPause() {
        paused = true;
        downloadReceiver.setListener(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        downloadReceiver = null;
        pagesDownloadReceiver.setListener(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pagesDownloadReceiver);
        pagesDownloadReceiver = null;

        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }

        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }

        super.onPause();
    }

    /**
     * Request code of the fine-location request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1;
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                // An empty result array, as given when the request is interrupted, counts as
                // denied and stops the service.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationService();
                } else {
                    stopLocationService();
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        paused = false;
        // Replays the notification that arrived while paused, now that the content fragment can be
        // acted on.
        if (hasPendingIntent && pendingIntent != null){
            handleNotificationIntent(pendingIntent);
            hasPendingIntent = false;
        }
        // A reminder of the settings-based khatmah (the splash forwards extra_read_khatmah) opens
        // its reading; with only that argument PagerFragment starts at the last read page.
        if (getIntent().getBooleanExtra("extra_read_khatmah", false)) {
            getIntent().removeExtra("extra_read_khatmah");
            Bundle args = new Bundle();
            args.putBoolean("extra_read_khatmah", true);
            PagerFragment pager = new PagerFragment();
            pager.setArguments(args);
            ContentNavigator.replaceFragment(this, pager, R.id.content_fragment, "TAG_PAGER_FRAGMENT", false);
        }
        // Order matters: the type-5 receiver is built first and moved to pagesDownloadReceiver,
        // because the second call overwrites downloadReceiver with the type-1 one.
        startDownloadReceiver(5);
        pagesDownloadReceiver = downloadReceiver;
        startDownloadReceiver(1);

        // Probes the max bitmap height only while none is stored. If the view cannot report it
        // yet, the handler retries after 500 ms and the rest of onResume, including the download
        // check and the intent re-read, is skipped; the handler then starts the download itself.
        if (AppSettings.getInstance().getMaxBitmapHeight() == -1 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            int maxTextureHeight = backgroundImage.getMaxBitmapHeight(); // get the max bitmap height
            if (maxTextureHeight == -1) {
                Logger.d("retrying to get max height in 500...");
                maxHeightHandler.sendEmptyMessageDelayed(1, 500);
                return;
            }
            onMaxBitmapHeight(maxTextureHeight);
        }

        // Defaults to true when the preference has never been set.
        if (AppSettings.getInstance().getBoolean(R.string.pref_ask_for_download, true)) {
            startDownloadTask();
        }
        onNewIntent(getIntent());
    }
 
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        active = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        active = false;
    }

    public void onSearchClickInAll(View view) {
        ContentNavigator.createFor(this).showSearch(false, -1);
    }

    /**
     * Acts only while the pager is showing; elsewhere the click is ignored.
     */
    public void onSearchClickInSpesificSura(View view) {
        Fragment contentFrag = this.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (contentFrag instanceof PagerFragment){
            ((PagerFragment)contentFrag).searchCurrentSura();
        }
    }
 
    public void onShowHideTranslation(View view) {
        ContentNavigator.createFor(this).toggleTranslation();
    }

    /**
     * Each onStart opens an analytics session that onStop ends, so sessions follow the activity's
     * visibility.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Shows the full text of a tapped TextView in a long toast; other views are ignored.
     */
    public void onTextViewClicked(View v) {
        if (v != null && v instanceof TextView) {
            Toast.makeText(this, ((TextView)v).getText(), Toast.LENGTH_LONG).show();
        }
    }

    public void onUpButtonClick(View upButton) {
        onBackPressed();
    }


    /**
     * Zoom in and zoom out use opposite steps of 2, so one of each cancels out.
     */
    public void onZoomIn(View view) {
        ContentNavigator.createFor(this).adjustTextSize(2);
    }


    public void onZoomOut(View view) {
        ContentNavigator.createFor(this).adjustTextSize(-2);
    }


    public void openGoToPage(View view) {
        ContentNavigator.createFor(this).showGotoDialog();
    }


    /**
     * Opens the free index on whatever tab FreeIndexFragment.tabIndex currently holds.
     */
    public void openIndexFragment(View view) {
        ContentNavigator.createFor(this).showFreeIndex(FreeIndexFragment.tabIndex);
    }


    public void openNextSura(View view) {
        ContentNavigator.createFor(this).goToNextSura();
    }

    public void openPreviousSura(View view) {
        ContentNavigator.createFor(this).goToPreviousSura();
    }

    /**
     * Returns the toolbar to its default state: no custom view or title, back button hidden and
     * menu button shown. The custom view is cleared before setSupportActionBar re-attaches the
     * toolbar.
     */
    public void resetActionBar() {
        getSupportActionBar().setCustomView((View) null);
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        backButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.VISIBLE);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        resetToolbarActions();
    }
    
    public void showPagerRequiredMessage() {
        Toast.makeText(HomeActivity.this, "needed to be grapped from Pager activity ", Toast.LENGTH_SHORT).show();
    }

}
