/*
 * Routes the home activity's content area. It swaps screens into R.id.content_fragment by tag,
 * forwards reader commands to whichever PagerFragment is shown there, and starts khatmah loads and
 * updates through presenters. Those presenters run on the pooled executor and report back on the
 * main-thread executor. Every fragment swap goes through replaceFragmentInManager, which posts its
 * transaction only while the HomeActivity is active. Opening a khatmah flows from resumeKhatmah to
 * openPagerAt, then to either a font-check load task or showPagerFragment. khatmahMode is shared
 * state: startKhatmah, switchToKhatmahsMode and showFreeIndex set it, and the presenter callbacks
 * read it. The static instance must be set by createFor before loadKhatmahs or completeKhatmah
 * run, since both read instance.activity.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.AboutFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.AppSettingsFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.BookmarkFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.CreateKhatmah;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.FreeIndexFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.HelpFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.HomeFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.KhatmahsFragments;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.LanguageDialog;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.NavigationDrawerFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.PagerFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.SearchParentFragment;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.WirdsFragment;
import com.talnerio.islamhouse.quran.presentation.repository.KhatmahRepository;
import com.talnerio.islamhouse.quran.task.pool.PooledPresenterExecutor;
import com.talnerio.islamhouse.quran.presentation.threading.MainThreadExecutor;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahCompletionView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahsView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.KhatmahLoadPresenter;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.KhatmahsPresenter;
import com.talnerio.islamhouse.quran.util.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the khatmah view so presenters can call back into navigation. Only
 * showKhatmahs(List), showProgress and hideProgress do work, while showEmptyState, showKhatmah and
 * showKhatmahWithStatus are empty.
 */
public class ContentNavigator implements KhatmahsView.KhatmahView {
    /**
     * The casts to HomeActivity throughout this class require this to be a HomeActivity, or they
     * throw ClassCastException.
     */
    private final FragmentActivity activity;
    /**
     * Holds the navigator made by the latest createFor call. loadKhatmahs and completeKhatmah
     * build their repository from its activity rather than from this.activity.
     */
    private static ContentNavigator instance;
    /**
     * Holds MainMenu.KHATMAT_INDEX, MainMenu.FREE_READS_INDEX or a free-index tab number.
     * showKhatmahs(List) and showKhatmahsOrCreate branch on it when presenter results arrive, and
     * it starts at 0 in each new navigator.
     */
    private int khatmahMode;
    /**
     * Created on the first showProgress call and reused afterwards, so hideProgress dismisses the
     * same dialog.
     */
    private Dialog progressDialog;

    public ContentNavigator(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the position of the first entry with pace 2, or -1 when none has that pace,
     * including for an empty list. showKhatmahsOrCreate uses it only to test whether such an entry
     * exists.
     */
    private int indexOfSelected(ArrayList<Khatamh> khatamhs) {
        for (int i = 0; i < khatamhs.size(); i++) {
            if (khatamhs.get(i).getPace() != 2) {
            } else {
                return i;
            }
        }
        return -1;
    }

    // Collects the khatmahs with pace 2 and shifts the index down for each other kept entry before it.
    public static int filterAndAdjustIndex(ArrayList<Khatamh> khatmahs, int index, ArrayList<Khatamh> kept) {
        // position is the position in the source list, while index ends up as a position in kept.
        int position = 0;
        // The original index is frozen here because index itself is decremented inside the loop.
        // Comparing positions against the shrinking value would stop counting drops too early.
        // kept is only appended to, so the caller must pass an empty list.
        final int selected = index;
        for (Khatamh khatamh : khatmahs) {
            if (khatamh.getPace() == 2) {
                kept.add(khatamh);
            } else if (khatamh.getPace() == 3) {
                // Entries of other paces are dropped, and each one that sits before the selected
                // position moves the index down by one. Example: paces [1, 3, 2, 2] with index 2
                // give two kept entries and index 0, which is the entry that was at position 2.
                if (position < selected) {
                    index--;
                }
            } else if (position < selected) {
                index--;
            }
            position++;
        }
        return index;
    }

    /**
     * Each call replaces the static instance. openPagerAt and resumeKhatmah call it, so they
     * dispatch to a fresh navigator for the same activity, whose khatmahMode starts at 0.
     */
    public static ContentNavigator createFor(FragmentActivity fragmentActivity) {
        instance = new ContentNavigator(fragmentActivity);
        return instance;
    }

    public static void replaceFragment(FragmentActivity fragmentActivity, Fragment fragment, int containerId, String tag, boolean add) {
        replaceFragmentInManager(fragmentActivity, fragment, fragmentActivity.getSupportFragmentManager(), containerId, tag, add);
    }

    public static void replaceFragmentInManager(final FragmentActivity fragmentActivity, final Fragment fragment, final FragmentManager fragmentManager, final int containerId, final String tag, final boolean add) {
        // The outside-pager flag is set before the activity check, so it changes even when the
        // transaction is dropped below.
        AppSettings.getInstance().setOutsidePager(!(fragment instanceof PagerFragment));
        // When the activity is not active, nothing is posted and the fragment is never shown, with
        // no retry.
        if (((HomeActivity) fragmentActivity).isActive()) {
            // new Handler() binds to the calling thread's looper, so the transaction runs after
            // the current callback returns rather than inside it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The new transaction uses the activity's support manager, while the removal
                    // below uses the fragmentManager argument. Through replaceFragment these are
                    // the same manager.
                    FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    // Any fragment already registered under this tag is removed, and its back
                    // stack entry is popped inclusively, so the new fragment does not stack on top
                    // of an older copy.
                    Fragment existing = supportFragmentManager.findFragmentByTag(tag);
                    if (existing != null) {
                        FragmentTransaction removal = fragmentManager.beginTransaction();
                        removal.remove(existing);
                        removal.commit();
                        fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                    // AppSettingsFragment keeps the reader underneath it. Every other screen first
                    // removes the pager fragment and pops its back stack entry, so Back does not
                    // return to the reader.
                    if (!(fragment instanceof AppSettingsFragment)) {
                        ContentNavigator.popPagerFragment(fragmentActivity);
                    }
                    // When add is true the fragment is added over the current content with no back
                    // stack entry. Otherwise it replaces the container and is recorded on the back
                    // stack under its tag, which lets a later popBackStack(tag) find it.
                    if (add) {
                        transaction.add(containerId, fragment, tag);
                    } else {
                        transaction.replace(containerId, fragment, tag);
                        transaction.show(fragment);
                        transaction.addToBackStack(tag);
                    }
                    // Commits run asynchronously in the order they were issued, so the removal and
                    // pops queued above run before this add or replace.
                    transaction.commit();
                }
            });
        }
    }

    /**
     * Same preferences setup as updateKhatmah. The two differ only in running the check (stop the
     * alarms, report the flag) instead of the reset (stop and start them again).
     */
    public static void submitKhatmah(KhatmahCompletionView.CompletionListener completionListener, Khatamh khatamh, boolean enabled) {
        // Preferences carries the khatmah and the flag as the presenter's input. updateKhatmah
        // builds the same bundle.
        Preferences preferences = new Preferences();
        preferences.setKhatamh(khatamh);
        preferences.setFlag(enabled);
        // The presenter does its work on the pooled executor and reports to completionListener
        // through the main-thread executor.
        new KhatmahLoadPresenter(PooledPresenterExecutor.getInstance(), MainThreadExecutor.getInstance(), preferences, completionListener).checkReadingState();
    }

    private void startLoadTask(Khatamh khatamh, int sura, int ayah) {
        // FontCheckTask is an inner class, so it needs this handler instance, created with the
        // activity cast to HomeActivity.
        PagesDownloadHandler pagesDownloadHandler = new PagesDownloadHandler((HomeActivity) this.activity);
        // The task receives a two-element array, sura first and then ayah.
        pagesDownloadHandler.new FontCheckTask(khatamh).execute(new Integer[]{Integer.valueOf(sura), Integer.valueOf(ayah)});
    }

    /**
     * pageMarkType is not forwarded, so the load task receives only sura and ayah.
     */
    private void startLoadTaskWithExtra(Khatamh khatamh, int sura, int ayah, int pageMarkType) {
        startLoadTask(khatamh, sura, ayah);
    }

    private void showKhatmahsFragment(boolean lastNotification, ArrayList<Khatamh> khatmahs, int index) {
        // CREATE_KHATMAH_TAG is also the tag of the create and edit forms, so showing the list
        // replaces either form, and either form replaces the list.
        replaceFragment(this.activity, KhatmahsFragments.newInstance(khatmahs, index, lastNotification), R.id.content_fragment, "CREATE_KHATMAH_TAG", false);
        closeDrawerIfOpen();
    }

    public static void popPagerFragment(FragmentActivity fragmentActivity) {
        FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
        // This tag matches the one showPagerFragment registers the reader under.
        Fragment findFragmentByTag = supportFragmentManager.findFragmentByTag("TAG_PAGER_FRAGMENT");
        if (findFragmentByTag != null) {
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            beginTransaction.remove(findFragmentByTag);
            beginTransaction.commit();
            // The inclusive pop removes the pager's back stack entry and every entry above it.
            supportFragmentManager.popBackStack("TAG_PAGER_FRAGMENT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public static void updateKhatmah(KhatmahCompletionView.CompletionListener completionListener, Khatamh khatamh, boolean enabled) {
        Preferences preferences = new Preferences();
        preferences.setKhatamh(khatamh);
        preferences.setFlag(enabled);
        // resetKhatmah runs on the same executors as checkReadingState in submitKhatmah.
        new KhatmahLoadPresenter(PooledPresenterExecutor.getInstance(), MainThreadExecutor.getInstance(), preferences, completionListener).resetKhatmah();
    }

    @Override
    public void showEmptyState() {
    }

    /**
     * Argument order for newInstance is page, sura, ayah, then pageMarkType and openPlayer.
     */
    private void showPagerFragment(Khatamh khatamh, int page, int sura, int ayah, int pageMarkType, int openPlayer) {
        // Registering under TAG_PAGER_FRAGMENT is what lets popPagerFragment and the forwarding
        // methods below find the reader.
        replaceFragment(this.activity, PagerFragment.newInstance(khatamh, page, sura, ayah, pageMarkType, openPlayer), R.id.content_fragment, "TAG_PAGER_FRAGMENT", false);
    }

    private void closeDrawerIfOpen() {
        // Toggles only when the drawer fragment exists and reports itself open, so a closed drawer
        // stays closed.
        NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        if (navigationDrawerFragment != null && navigationDrawerFragment.isDrawerOpen()) {
            navigationDrawerFragment.toggleDrawer();
        }
    }

    private void loadKhatmahs() {
        // The presenter reports back to this navigator, normally through showKhatmahs(List), which
        // then branches on khatmahMode.
        KhatmahsPresenter khatmahsPresenter = new KhatmahsPresenter(PooledPresenterExecutor.getInstance(), MainThreadExecutor.getInstance(), new KhatmahRepository(instance.activity), this);
        khatmahsPresenter.loadCache();
    }

    private void showAboutFragment() {
        replaceFragment(this.activity, new AboutFragment(), R.id.content_fragment, "TAG_ABOUT_FRAGMENT", false);
    }

    private void showHelpFragment() {
        replaceFragment(this.activity, new HelpFragment(), R.id.content_fragment, "TAG_HELP_FRAGMENT", false);
    }

    private void switchToKhatmahsMode() {
        // The mode is set before loading, so the later showKhatmahs(List) callback shows the
        // khatmah list instead of resuming the first entry.
        this.khatmahMode = MainMenu.KHATMAT_INDEX;
        loadKhatmahs();
    }

    private void showSettingsFragment() {
        replaceFragment(this.activity, new AppSettingsFragment(), R.id.content_fragment, "APP_SETTING_FRAGMENT", false);
    }

    private void shareApp() {
        // The shared text is the share message, a newline, then the app link, sent as text/plain
        // through a chooser titled with send_to.
        String string = this.activity.getString(R.string.msg_share_app);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(string);
        stringBuilder.append("\n");
        stringBuilder.append(this.activity.getString(R.string.msg_app_link));
        string = stringBuilder.toString();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", string);
        intent.setType("text/plain");
        this.activity.startActivity(Intent.createChooser(intent, this.activity.getString(R.string.send_to)));
    }

    private void restartHomeActivity() {
        Intent intent = new Intent(this.activity, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP, together with finishing first, ends this activity and starts
        // HomeActivity again. showRestartDialog and enableDownloadPrompt use this after a language
        // choice or a preference change.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.activity.finish();
        this.activity.startActivity(intent);
    }

    private void closeNavigationDrawer() {
        // Toggles whenever the drawer fragment exists, without asking whether it is open, unlike
        // closeDrawerIfOpen.
        NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) this.activity.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.toggleDrawer();
        }
    }

    public void adjustTextSize(int step) {
        // Like the other reader commands below, this acts only when the content container holds a
        // PagerFragment, and does nothing otherwise.
        Fragment findFragmentById = ((HomeActivity) this.activity).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (findFragmentById != null && (findFragmentById instanceof PagerFragment)) {
            ((PagerFragment) findFragmentById).adjustTextSize(step);
        }
    }

    public void highlightSuraAyah(int sura, int ayah) {
        // The highlight request goes only to a PagerFragment in the content container.
        Fragment findFragmentById = ((HomeActivity) this.activity).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (findFragmentById != null && (findFragmentById instanceof PagerFragment)) {
            ((PagerFragment) findFragmentById).highlightSuraAyah(sura, ayah);
        }
    }

    public void openPage(int sura, int ayah, int pageMarkType) {
        // The computed page index is passed as page, and openPlayer is -1.
        int page = PageLookup.getPageForSuraAyah(sura, ayah);
        // The page is already computed here, so openPagerAt skips its own lookup, and no khatmah
        // is attached.
        openPagerAt(null, sura, ayah, page, pageMarkType, -1);
    }

    @Override
    public void showKhatmah(Khatamh khatamh) {
    }

    /**
     * A non-null khatmah overrides page with its current page, which is then used as the page number for
     * the sura and ayah lookup.
     */
    public void openPageForKhatmah(Khatamh khatamh, int page) {
        if (khatamh != null) {
            page = khatamh.getCurrentPage();
        }
        // Element 1 of the array from getSuraAyahForPage is taken as the ayah.
        int sura = PageLookup.getSuraForPage(page);
        int ayah = PageLookup.getSuraAyahForPage(page)[1].intValue();
        // pageMarkType and openPlayer are both -1 when opening from a khatmah or a page number.
        openPagerAt(khatamh, sura, ayah, page, -1, -1);
    }

    /**
     * A page of -1 means the page is derived from sura and ayah. When pages still need
     * downloading, a load task gets only sura and ayah, and the page index is not passed on.
     */
    public void openPagerAt(Khatamh khatamh, int sura, int ayah, int page, int pageMarkType, int openPlayer) {
        // Example: openPage passes a real page, so only calls with page -1 are resolved here from
        // sura and ayah.
        if (page == -1) {
            page = PageLookup.getPageForSuraAyah(sura, ayah);
        }
        // shouldFetchPages decides between the load task, which needs no page, and opening the
        // reader directly.
        if (AppSettings.getInstance().shouldFetchPages()) {
            createFor(this.activity).startLoadTaskWithExtra(khatamh, sura, ayah, pageMarkType);
        } else {
            createFor(this.activity).showPagerFragment(khatamh, page, sura, ayah, pageMarkType, openPlayer);
        }
    }

    public void completeKhatmah(Khatamh khatamh, KhatmahsView.KhatmahView khatmahView) {
        khatamh.getKhatmahId();
        // Runs the reading-state check with flag false, with the activity as completion listener.
        submitKhatmah((HomeActivity) this.activity, khatamh, false);
        KhatmahRepository khatmahRepository = new KhatmahRepository(instance.activity);
        khatmahRepository.setCurrentKhatmah(khatamh);
        // loadRemote reports its results to the khatmahView argument, not to this navigator.
        new KhatmahsPresenter(PooledPresenterExecutor.getInstance(), MainThreadExecutor.getInstance(), khatmahRepository, khatmahView).loadRemote();
    }

    /**
     * Results are reported to the activity rather than to the khatmahView argument, and refreshing
     * sets the refreshing state.
     */
    public void finishKhatmahAndNotify(Khatamh khatamh, KhatmahsView.KhatmahView khatmahView, boolean refreshing) {
        submitKhatmah((HomeActivity) this.activity, khatamh, false);
        khatamh.getKhatmahId();
        KhatmahRepository khatmahRepository = new KhatmahRepository(this.activity);
        khatmahRepository.setCurrentKhatmah(khatamh);
        // Unlike completeKhatmah, this calls setRefreshing rather than loadRemote.
        new KhatmahsPresenter(PooledPresenterExecutor.getInstance(), MainThreadExecutor.getInstance(), khatmahRepository, (HomeActivity) this.activity).setRefreshing(refreshing);
    }

    public void handleMenuItem(Khatamh khatamh, MainMenu.MenuItem menuItem) {
        // The drawer is toggled before the null check, so even a null menu item toggles it.
        closeNavigationDrawer();
        if (menuItem != null) {
            int titleId = menuItem.titleId;
            // Dispatch is by title string. browse_quran opens the free index on tabIndex, home
            // shows the home screen, the seven titles listed next go to the branches below, and
            // any other title does nothing.
            if (titleId == R.string.browse_quran) {
                showFreeIndex(FreeIndexFragment.tabIndex);
                return;
            } else if (!(titleId == R.string.marks || titleId == R.string.help_item || titleId == R.string.settings || titleId == R.string.khatmat || titleId == R.string.about || titleId == R.string.sharing || titleId == R.string.free_reads)) {
                if (titleId == R.string.home) {
                    showHomeFragment(false);
                    return;
                }
                return;
            }
            if (titleId == R.string.marks) {
                // marks opens the same free index screen as browse_quran, but on defaultTab
                // instead of tabIndex.
                showFreeIndex(FreeIndexFragment.defaultTab);
            } else if (titleId == R.string.help_item) {
                showHelpFragment();
            } else if (titleId == R.string.settings) {
                showSettingsFragment();
            } else if (titleId == R.string.khatmat) {
                switchToKhatmahsMode();
            } else if (titleId == R.string.about) {
                showAboutFragment();
            } else if (titleId == R.string.sharing) {
                shareApp();
            } else if (titleId == R.string.free_reads) {
                // Passes the caller's khatmah, and a null one makes startKhatmah load the khatmah
                // list first.
                startKhatmah(khatamh);
            }
        }
    }

    @Override
    public void showKhatmahWithStatus(Khatamh khatamh, boolean wirdSelected) {
    }

    public void showKhatmahs(ArrayList<Khatamh> khatmahs, int index) {
        showKhatmahsOrCreate(khatmahs, index, false);
    }

    public void showKhatmahsOrCreate(ArrayList<Khatamh> khatmahs, int index, boolean lastNotification) {
        ArrayList kept = new ArrayList();
        // adjustedIndex is the selected entry's position inside kept, and kept holds only pace-2
        // entries.
        int adjustedIndex = filterAndAdjustIndex(khatmahs, index, kept);
        // The create-new toast appears only when every one of these holds: khatmah mode, not
        // forced by lastNotification, index 0, and no khatmah with pace 2. In all other cases the
        // filtered list is shown.
        if (this.khatmahMode != MainMenu.KHATMAT_INDEX || lastNotification || index != 0 || indexOfSelected(khatmahs) != -1) {
            showKhatmahsFragment(lastNotification, kept, adjustedIndex);
        } else if (this.activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof HomeFragment) {
            Toast.makeText(this.activity, R.string.create_new_khatamh, Toast.LENGTH_LONG).show();
            closeDrawerIfOpen();
        } else {
            Toast.makeText(this.activity, R.string.create_new_khatamh, Toast.LENGTH_LONG).show();
            closeDrawerIfOpen();
            showHomeFragment(false);
        }
    }

    @Override
    public void showKhatmahs(List<Khatamh> list) {
        // In free-reads mode the first khatmah delivered is resumed, so this branch requires a
        // non-empty list.
        if (this.khatmahMode == MainMenu.FREE_READS_INDEX) {
            resumeKhatmah((Khatamh) list.get(0));
        } else {
            // The cast requires the presenter to deliver an ArrayList. Index 0 here is what allows
            // the create-new toast in showKhatmahsOrCreate.
            showKhatmahs((ArrayList) list, 0);
        }
    }

    protected void showHomeFragment(boolean add) {
        // With add true, home is laid over the current content with no back stack entry. With add
        // false, it replaces the content and is recorded under TAG_HOME_FRAGMENT.
        replaceFragment(this.activity, HomeFragment.newInstance(), R.id.content_fragment, "TAG_HOME_FRAGMENT", add);
    }

    /**
     * The search starts with no words. The sura number applies only when inSura is true.
     */
    public void showSearch(boolean inSura, int sura) {
        Fragment searchParentFragment = new SearchParentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_search_words", "");
        bundle.putBoolean("SEARCH_IN_SPECIFIC_SURA", inSura);
        bundle.putInt("SEARCH_IN_SURA_NUMBER", sura);
        searchParentFragment.setArguments(bundle);
        replaceFragment(this.activity, searchParentFragment, R.id.content_fragment, "TAG_SEARCH_ACTIVITY", false);
    }

    public void showHelpAndCloseDrawer() {
        showHelpFragment();
        closeDrawerIfOpen();
    }

    protected void showFreeIndex(int tabIndex) {
        // The tab index doubles as khatmahMode, so showFreeIndex(0) from resumeKhatmah sets the
        // mode to 0.
        this.khatmahMode = tabIndex;
        // The free index is registered under BookmarkFragment.marksFragmentTag, so opening it
        // again replaces the older copy.
        replaceFragment(this.activity, FreeIndexFragment.newInstance(tabIndex), R.id.content_fragment, BookmarkFragment.marksFragmentTag, false);
    }

    public void showNewKhatmahForm(Khatamh khatamh) {
        // Passes true where showEditKhatmahForm passes false, and both use CREATE_KHATMAH_TAG.
        replaceFragment(this.activity, CreateKhatmah.newInstance(khatamh, true), R.id.content_fragment, "CREATE_KHATMAH_TAG", false);
        closeDrawerIfOpen();
    }

    /**
     * The first two ints are swapped relative to showPagerFragment: sura comes before page.
     */
    public void showPagerFragmentSwapped(Khatamh khatamh, int sura, int page, int ayah, int pageMarkType, int openPlayer) {
        showPagerFragment(khatamh, page, sura, ayah, pageMarkType, openPlayer);
    }

    public void saveKhatmahAndSync(Khatamh khatamh, KhatmahsView.KhatmahView khatmahView) {
        KhatmahRepository khatmahRepository = new KhatmahRepository(this.activity);
        khatmahRepository.setCurrentKhatmah(khatamh);
        // Same as finishKhatmahAndNotify with refreshing true, but without the submitKhatmah call
        // first.
        new KhatmahsPresenter(PooledPresenterExecutor.getInstance(), MainThreadExecutor.getInstance(), khatmahRepository, (HomeActivity) this.activity).setRefreshing(true);
    }

    /**
     * next selects the wirds after the current one, up to the end. Otherwise it selects those before
     * it, starting at 0. Example: with 5 wirds and current index 2, next gives 3 and 4, and
     * previous gives 0 and 1. An empty list still opens the fragment.
     */
    public void showWirds(Khatamh khatamh, boolean next) {
        ArrayList wirds = new ArrayList();
        int currentIndex = khatamh.findCurrentWirdIndex();
        int i = next ? 1 + currentIndex : 0;
        while (true) {
            if (next ? i >= khatamh.getWirdCount() : i >= currentIndex) {
                // The title comes from next_wirds or previous_wirds, and the next flag is passed
                // on to the fragment as well.
                replaceFragment(this.activity, WirdsFragment.newInstance(khatamh, wirds, this.activity.getString(next ? R.string.next_wirds : R.string.previous_wirds), next), R.id.content_fragment, "WIRDS_FRAMGENT_TAG", false);
                return;
            } else {
                // i starts one past the current index, or at 0, and the loop test ends it at
                // getWirdCount or at the current index.
                wirds.add(khatamh.getWirds().get(i));
                i++;
            }
        }
    }

    public void refreshHighlight() {
        Fragment findFragmentById = ((HomeActivity) this.activity).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (findFragmentById != null && (findFragmentById instanceof PagerFragment)) {
            ((PagerFragment) findFragmentById).refreshHighlight();
        }
    }

    public void showEditKhatmahForm(Khatamh khatamh) {
        replaceFragment(this.activity, CreateKhatmah.newInstance(khatamh, false), R.id.content_fragment, "CREATE_KHATMAH_TAG", false);
        closeDrawerIfOpen();
    }

    public void enableDownloadPrompt() {
        // The preference is written before the restart, so the new HomeActivity sees it set to
        // true.
        AppSettings.getInstance().putBoolean(R.string.pref_ask_for_download, true);
        restartHomeActivity();
    }

    public void startKhatmah(Khatamh khatamh) {
        // Setting free-reads mode first makes a null khatmah take the load path, after which
        // showKhatmahs(List) resumes the first entry.
        this.khatmahMode = MainMenu.FREE_READS_INDEX;
        if (khatamh == null) {
            loadKhatmahs();
        } else {
            resumeKhatmah(khatamh);
        }
    }

    public void showRestartDialog() {
        LanguageDialog languageDialog = new LanguageDialog(this.activity);
        // Any language selection restarts the activity. Cancelling by a touch outside the dialog
        // closes it without a restart.
        languageDialog.setListener(new LanguageDialog.LanguageListener() {
            @Override
            public void onLanguageSelected(int id) {
                ContentNavigator.this.restartHomeActivity();
            }
        });
        languageDialog.setCanceledOnTouchOutside(true);
        languageDialog.show();
    }

    /**
     * The current page serves as the saved page. A value of 0 or below opens the free index in mode 0,
     * and that also resets khatmahMode to 0.
     */
    public void resumeKhatmah(Khatamh khatamh) {
        int page = khatamh.getCurrentPage();
        // Example: a current page of 5 opens the reader at that page's sura and first listed ayah,
        // while a page of 0 opens free index tab 0.
        if (page > 0) {
            int sura = PageLookup.getSuraForPage(page);
            int ayah = PageLookup.getSuraAyahForPage(page)[1].intValue();
            // Goes through a fresh navigator from createFor, so the static instance points at it
            // afterwards.
            createFor(this.activity).openPagerAt(khatamh, sura, ayah, page, -1, -1);
        } else {
            showFreeIndex(0);
        }
    }

    public void showGotoDialog() {
        Fragment findFragmentById = ((HomeActivity) this.activity).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (findFragmentById != null && (findFragmentById instanceof PagerFragment)) {
            ((PagerFragment) findFragmentById).showGotoDialog();
        }
    }

    public void showRestartDialogAndClose() {
        showRestartDialog();
        closeDrawerIfOpen();
    }

    public void goToNextSura() {
        Fragment findFragmentById = ((HomeActivity) this.activity).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (findFragmentById != null && (findFragmentById instanceof PagerFragment)) {
            ((PagerFragment) findFragmentById).goToNextSura();
        }
    }

    @Override
    public void hideProgress() {
        // The local copy lets the null and isShowing checks and the dismiss apply to one dialog.
        Dialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    public void goToPreviousSura() {
        Fragment findFragmentById = ((HomeActivity) this.activity).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (findFragmentById != null && (findFragmentById instanceof PagerFragment)) {
            ((PagerFragment) findFragmentById).goToPreviousSura();
        }
    }

    public void showControlsIfNeeded() {
        // Unlike the other forwarders, this one checks the activity and its fragment manager for
        // null before looking up the reader.
        FragmentManager fragmentManager = null;
        FragmentActivity activity = this.activity;
        if (activity != null) {
            fragmentManager = activity.getSupportFragmentManager();
        }
        if (fragmentManager != null) {
            Fragment findFragmentById = fragmentManager.findFragmentById(R.id.content_fragment);
            if (findFragmentById != null && (findFragmentById instanceof PagerFragment)) {
                ((PagerFragment) findFragmentById).showControlsIfNeeded();
            }
        }
    }

    public void toggleTranslation() {
        // The global translation setting flips even when no reader is shown, and an open reader is
        // then refreshed to match it.
        AppSettings.getInstance().setTranslationVisible(!AppSettings.getInstance().isTranslationVisible());
        Fragment findFragmentById = ((HomeActivity) this.activity).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (findFragmentById != null && (findFragmentById instanceof PagerFragment)) {
            ((PagerFragment) findFragmentById).refreshAfterTranslationChange();
        }
    }

    @Override
    public void showProgress() {
        // The dialog is created only once, and the isShowing guard keeps repeated showProgress
        // calls from showing it twice.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.activity);
        }
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }
}
