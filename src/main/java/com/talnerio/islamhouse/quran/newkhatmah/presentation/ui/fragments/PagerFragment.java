/*
 * Runs the Quran reader screen: a ViewPager of page or ayah items, a footer with play, reciter and
 * translation controls, an audio status bar, and a draggable tafsir panel. An audio request is
 * built as a PageRangeTask and checked for each database and audio file it needs. Each missing
 * piece is sent to QuranDownloadService as a download, and a ready request is sent to AudioService
 * as an intent. Progress and playback status come back through local broadcasts handled by the
 * download receivers and audioUpdateReceiver. highlightSura and highlightAyah are shared by page
 * changes, the action bar, the tafsir panel and playback. With a khatmah, page changes and jumps
 * are checked against its current wird, and the page is saved through KhatmahRepository on pause;
 * onCreateView must run before onActivityCreated, and receivers live from onResume to onPause.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.DataProvider;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.data.PageIndex;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.database.MarksManager;
import com.talnerio.islamhouse.quran.reader.pager.MarksProvider;
import com.talnerio.islamhouse.quran.reader.pager.PageImageLoader;
import com.talnerio.islamhouse.quran.reader.pager.PageSelectionListener;
import com.talnerio.islamhouse.quran.reader.pager.PaintDrawableFactory;
import com.talnerio.islamhouse.quran.reader.pager.QuranPagerAdapter;
import com.talnerio.islamhouse.quran.reader.pager.TafsirLoadTask;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.ContentNavigator;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.task.pool.PooledPresenterExecutor;
import com.talnerio.islamhouse.quran.presentation.repository.KhatmahRepository;
import com.talnerio.islamhouse.quran.presentation.threading.MainThreadExecutor;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahsView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.KhatmahsPresenter;
import com.talnerio.islamhouse.quran.service.AudioService;
import com.talnerio.islamhouse.quran.service.QuranDownloadService;
import com.talnerio.islamhouse.quran.service.util.AbstractQuranTask;
import com.talnerio.islamhouse.quran.service.util.DefaultDownloadReceiver;
import com.talnerio.islamhouse.quran.service.util.DownloadUtils;
import com.talnerio.islamhouse.quran.service.util.PageRangeTask;
import com.talnerio.islamhouse.quran.service.util.RetryCounter;
import com.talnerio.islamhouse.quran.ui.widgets.AudioStatusBar;
import com.talnerio.islamhouse.quran.ui.widgets.HighlightingImageView;
import com.talnerio.islamhouse.quran.ui.widgets.MViewPager;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.AsyncLoader;
import com.talnerio.islamhouse.quran.util.AudioPathUtils;
import com.talnerio.islamhouse.quran.util.ConnectivityHelper;
import com.talnerio.islamhouse.quran.util.FileUtils;
import com.talnerio.islamhouse.quran.util.LocalizedText;
import com.talnerio.islamhouse.quran.util.ReaderSettings;
import com.garvitor.framework.android.utils.DeviceUtils;
import com.garvitor.framework.android.utils.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * The fragment is its own click, audio bar, page change, marks, download progress and khatmah view
 * listener, so callbacks from all of these read and write the same fields below.
 */
public class PagerFragment extends AbstractFragment implements View.OnClickListener
        , AudioStatusBar.AudioBarListener, ViewPager.OnPageChangeListener, MarksProvider
        , DefaultDownloadReceiver.ProgressCallback, KhatmahsView.KhatmahView {
    private ImageView playAudioButton;
    private TextView playersNameAudio;
    private PageIndex primaryDatabase;
    private PageIndex halfPageDatabase;
    private PageImageLoader pageLoader = null;
    private PageMarksLoader marksLoader;
    /**
     * Passed into PaintDrawableFactory.updateHizbAlert on each page selection and replaced by its
     * return value; it starts at the clock time taken in onActivityCreated.
     */
    private long lastUpdateTime = 0L;
    /**
     * Read by updateControlsVisibility and the download paths to decide whether to toggle the
     * bars. It is saved as LAST_ACTIONBAR_STATE and restored negated.
     */
    private boolean actionBarVisible = true;
    /**
     * Set at the end of onActivityCreated; the next onResume sends one CONNECT action to
     * AudioService and clears it.
     */
    private boolean pendingConnect = false;
    /**
     * Maps a page number to its marked flag. PageMarksLoader fills it, and a missing entry in
     * onPageSelected starts a new load.
     */
    private SparseArray<Boolean> pageMarkCache = null;
    /**
     * The last audio range that was prepared. onSuccess and onAcceptPressed retry it, it is
     * cleared once playback starts, and it is saved across recreation as LAST_AUDIO_DL_REQUEST.
     */
    private PageRangeTask pendingDownloadRequest = null;
    /**
     * -1 until a sura is known; with highlightAyah it drives the action bar, the tafsir panel,
     * page view mode positioning and where playback starts.
     */
    private int highlightSura = -1;
    private int highlightAyah = -1;
    /**
     * Set by playAudioFrom when asked to stop audio. startAudioService uses it once, sending
     * STOP_IF_PLAYING instead of IGNORE_IF_PLAYING, then resets it.
     */
    private boolean stopPlayerOnStart = false;
    /**
     * While true, playAudioRequest only asks (bar state 5) before downloading, unless on Wi-Fi.
     * onAcceptPressed sets it false for one round; startAudioService and a cancel set it back to
     * true.
     */
    private boolean downloadCanceled = true;
    private AlertDialog extraDataDialog = null;
    private ReciterDialog readerDialog;
    private LinearLayout playersContainer;
    private TranslationDialog translationDialog;
    private HomeActivity activity;
    private DefaultDownloadReceiver audioDownloadReceiver;
    private TextView mofasirList;
    private boolean dualPages;
    private AudioStatusBar audioStatusBar = null;
    private MViewPager quranPager = null;
    private QuranPagerAdapter pagerAdapter = null;
    /**
     * Taken from EXTRA_PAGE_MARK_TYPE; the value 5 selects the marks drawer entry and any other
     * value selects free reads.
     */
    private int pageMarkType = -1;
    private Khatamh khatmah;
    /**
     * True when the saved state was written with a different dual-page setting than loadDatabases
     * now computes; onActivityCreated then posts an adapter reset.
     */
    boolean dualPagesChanged = false;
    private LinearLayout translationContainer;
    /**
     * From the extra_read_khatmah argument, which newInstance never sets, so it is false unless
     * added elsewhere. When true, the start page is the last read page, onPause skips writing the
     * plain last page, and onDestroy updates the read counters.
     */
    private boolean readKhatmah;
    private View playerFooter;
    private Button hizbAlertButton;
    /**
     * What 1 refreshes the controls. What 2 comes from requestPageMark, with the page as a string
     * in obj and sura and ayah in arg1 and arg2. The same handler also runs the delayed highlight
     * and download footer runnables.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refreshAudioControls(false);
            } else if (msg.what == 2) {
                updateActionBar(Integer.parseInt((String) msg.obj), msg.arg1, msg.arg2);
            } else {
                super.handleMessage(msg);
            }
        }
    };
    /**
     * Only the first onCreateView initializes activity and settings; any later call reopens the
     * reader at the highlighted ayah instead.
     */
    private boolean firstCreate = true;
    private Dialog progressDialog;
    /**
     * Stored when the wird done dialog is accepted; showKhatmahWithStatus opens the reader there
     * once and resets both to -1.
     */
    private int pendingSura = -1;
    private int pendingAyah = -1;
    private AlertDialog gotoDialog;
    private Button tafsirNameButton;
    private ImageView closeButton;
    private TextView verseNumber;
    private TextView tafsirText;
    private View dialogCatcher;
    private AlertDialog downloadPromptDialog;
    private FrameLayout tafsirLayout;
    private DefaultDownloadReceiver tafsirDownloadReceiver;
    private View greenBar;
    /**
     * Registered for the accelerometer rotation system setting in onActivityCreated and
     * unregistered in onDestroy; each change calls onRotationSettingChanged.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            onRotationSettingChanged();
        }
    };
    private View.OnTouchListener tafsirTouchListener;
    private AppSettings settings;
    /**
     * The translation index picked in the dialog. When a tafsir download succeeds,
     * DownloadProgressListener makes it the default mofasir.
     */
    private int selectedTranslation;
    /**
     * Holds the running tafsir load; loadTafsir cancels it before starting the next one.
     */
    private AsyncTask<Void, Void, String> tafsirLoadTask;
    /**
     * Only touched through setSkipRefresh and isSkipRefresh here; every way of closing the extra
     * data dialog sets it back to false.
     */
    private boolean skipRefresh;
    private Refreshable refreshListener;
    private TextView showAyahMode;
    private View helpLayout;
    private View tafsirTutorialLayout;
    private MarksManager marksManager;
    /**
     * Status 1 shows the pause image with bar state 3, 2 shows the play image with state 4, and 0
     * sets state 1 and clears the page highlight. Status 6 sets state 6, passing whether
     * second_status is 0. Any other status is ignored after the mode switch.
     */
    BroadcastReceiver audioUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int status = intent.getIntExtra("status", -1);
                int sura = intent.getIntExtra("sura", -1);
                int ayah = intent.getIntExtra("ayah", -1);

                // Runs before the status is checked, so even an ignored status switches the footer
                // to the audio bar layout.
                setPlayerMode(3);
                if (status == 1) {
                    setPlayIcon(true);
                    if (audioStatusBar != null)
                        audioStatusBar.setState(3);
                } else if (status == 2) {
                    setPlayIcon(false);
                    if (audioStatusBar != null)
                        audioStatusBar.setState(4);
                } else if (status == 0) {
                    setPlayIcon(false);
                    if (audioStatusBar != null)
                        audioStatusBar.setState(1);

                    resetFragmentHighlight();
                    return;
                } else if (status == 6) {
                    setPlayIcon(false);
                    int secondStatus = intent.getIntExtra("second_status", 0);
                    if (audioStatusBar != null)
                        audioStatusBar.setState(6, secondStatus == 0);
                    return;
                } else
                    return;
                // Only statuses 1 and 2 reach this line, moving the highlight (and the pager) to
                // the ayah the service reports.
                highlightAyah(sura, ayah);
            }
        }
    };
    private boolean translationEnabled;

    /**
     * The number 2 matches the last argument of the audio download intents built in
     * playAudioRequest; the tafsir receiver uses 3 on the same broadcast action.
     */
    private void registerAudioDownloadReceiver() {
        audioDownloadReceiver = new DefaultDownloadReceiver(getActivity(), 2);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(audioDownloadReceiver,
                new IntentFilter("com.talnerio.islamhouse.quran.download.ProgressUpdate"));
        audioDownloadReceiver.setListener(this);
    }


    /**
     * Called from onDestroy to drop the listener that setupSystemUiListener installed; any failure
     * is only printed.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void clearUiVisibilityListener() {
        try {
            quranPager.setOnSystemUiVisibilityChangeListener(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A database that fails to open is left out. The half-page handle is reset first so that a
     * stale one is never reused, but a failed primary open keeps the previous handle.
     */
    private void loadDatabases() {
        // dualPages is recomputed on every load, including the reload after a download succeeds,
        // so the layout follows the current reader settings.
        ReaderSettings settings = ReaderSettings.load(getActivity());
        dualPages = LocalizedText.isDualPageLayout(getActivity(), settings);

        String primaryPath = FileUtils.getPrimaryDatabasePath();
        try {
            primaryDatabase = new PageIndex(getActivity(), primaryPath);
        } catch (Exception ex) {
            // keep going without this database
        }

        halfPageDatabase = null;
        if (settings.hasHalfPageDatabase(getActivity())) {
            try {
                String halfPagePath = FileUtils.getDatabasePath(settings
                        .getHalfPageDatabaseName());
                halfPageDatabase = new PageIndex(getActivity(), halfPagePath);
            } catch (Exception ex) {
                // keep going without this database
            }
        }
    }

    private void initCaches() {
        // Both are rebuilt on each onActivityCreated; onDestroy closes the marks manager.
        pageMarkCache = new SparseArray<>();
        marksManager = new MarksManager(getActivity());
    }

    private void showTranslationDialog() {
        // Acts as a toggle: a second tap while the dialog is showing closes it instead of opening
        // another.
        if (translationDialog != null && translationDialog.isShowing() && isVisible()) {
            translationDialog.dismiss();
        } else {
            // Mode 2 swaps the footer to the translation layout and the tafsir panel is hidden
            // while the picker is open.
            setPlayerMode(2);
            tafsirLayout.setVisibility(View.GONE);
            // The dialog is sized from the footer height and opens with the current default
            // mofasir selected.
            translationDialog = new TranslationDialog(getActivity(), R.array.translation_names, playerFooter.getHeight()
            , settings.getDefaultMofasir());
            loadTranslationNames();
            translationDialog.setOnSelectListener(new TranslationDialog.TranslationSelectListener() {

                @Override
                public void onItemSelected(int position) {
                    // Any pick stops audio and returns the footer to mode 1 before the choice is
                    // applied.
                    setPlayerMode(1);
                    onStopPressed();
                    selectedTranslation = position;

                    // A translation not on the device needs a connection: without one a toast
                    // shows and nothing else changes. With one, the archive download starts, and
                    // the default is only set when DownloadProgressListener.onSuccess runs.
                    if (!isTranslationDownloaded(selectedTranslation)) {
                        if (ConnectivityHelper.getConnectionState(activity) != ConnectivityHelper.STATE_CONNECTED) {
                            Toast.makeText(activity, getString(R.string.download_error_network), Toast.LENGTH_LONG)
                                    .show();
                            return;
                        }
                        loadTafsirFile(selectedTranslation);
                    } else {
                        // An installed translation becomes the default at once.
                        settings.setDefaultMofasir(selectedTranslation);
                    }
                    updateTranslationName();
                    // In page view mode the reader is reopened at the highlighted ayah so the
                    // pages are rebuilt with the new translation.
                    if (AppSettings.isPageViewMode()) {
                        openKhatmahReader(khatmah, highlightSura, highlightAyah, PageLookup.getPageForSuraAyah(highlightSura, highlightAyah));
                    }
                }
            });

            translationDialog.setCanceledOnTouchOutside(true);
            translationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field lets the next tap build a fresh dialog, and the tafsir
                    // panel is reloaded for whatever default is now set.
                    setPlayerMode(1);
                    translationDialog = null;
                    refreshTafsir();
                }
            });
            try {
                // A show failure is only printed, so the footer may be left in mode 2.
                translationDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updatePagerMode() {
        // View mode 1 adds translation pages to the adapter; this runs on every onResume so a mode
        // change made elsewhere is picked up.
        boolean translationMode = AppSettings.getInstance().getViewMode() == 1;
        if (translationMode) {
            pagerAdapter.enableTranslationPages();
        } else {
            pagerAdapter.disableTranslationPages();
        }
    }

    private void saveReadingPosition() {
        // Called from onPause and onPausePressed, so the page is stored whenever reading or audio
        // stops.
        int page = getCurrentPageNumber();

        // The current page is stored in the khatmah through setCurrentPage and saved as the current
        // khatmah. The plain saved page is written only outside a khatmah read.
        if(khatmah != null){
            khatmah.setCurrentPage(page);

            KhatmahRepository khatmahRepository = new KhatmahRepository(activity);
            khatmahRepository.setCurrentKhatmah(khatmah);

            KhatmahsPresenter khatmahsPresenter = new KhatmahsPresenter(
                    PooledPresenterExecutor.getInstance(),
                    MainThreadExecutor.getInstance(),
                    khatmahRepository,
                    this);
            khatmahsPresenter.setRefreshing(false);
        }

        if (!readKhatmah) {
            // Skipped during a khatmah read so that onDestroy can compare the current page with
            // the last page stored before the session.
            settings.setLastPage(page);
        }
    }

    private void updateShowAyahModeText() {
        // The label shows the mode the reader is in now, per page or per ayah.
        showAyahMode.setText(AppSettings.getInstance().isPageMode() ? getString(R.string.per_page)
                : getString(R.string.per_ayah));
    }

    private void loadTranslationNames() {
        // The status array from DataProvider is handed to the dialog as its checked items.
        int[] databaseStatus = DataProvider.getInstance().getDatabaseStatus(activity);
        translationDialog.setCheckedItems(databaseStatus);
    }

    private void updateGreenBarLayout() {
        if (greenBar != null) {
            // A new params object is built on each call. The top margin equals the support action
            // bar's current height, so the bar must already be measured; setActionBarVisible
            // therefore calls this 100 ms after showing it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.setMargins(0, activity.getSupportActionBar().getHeight(), 0, 0);

            greenBar.setLayoutParams(layoutParams);
        }
    }

    private void updateTranslationName() {
        // -1 means no translation is chosen and the default label shows; any other value indexes
        // translation_names.
        int index = AppSettings.getInstance().getDefaultMofasir();
        if (index != -1) {
            mofasirList.setText(getActivity().getResources().getStringArray(R.array.translation_names)[index]);
        } else {
            mofasirList.setText(activity.getResources().getString(R.string.mofaser_default));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setupSystemUiListener() {
        quranPager
                .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // The status bar slides down by its own height over 250 ms when the
                        // fullscreen flag is set, and back to 0 when it is cleared.
                        int mode = View.SYSTEM_UI_FLAG_FULLSCREEN;

                        boolean visible = ((visibility & mode) == 0);

                        audioStatusBar.animate()
                                .translationY(visible ? 0 : audioStatusBar.getHeight())
                                .setDuration(250).start();
                    }
                });
    }

    public static PagerFragment newInstance(Khatamh khatmah, int pageIndex, int sura, int ayah, int extraPageMarkType, int openPlayer) {
        // onActivityCreated reads these keys back. openPlayer -1 starts the footer in mode 1, and
        // any other value starts it in mode 3 with the pause image.
        Bundle b = new Bundle();
        b.putInt("extra_page_index", pageIndex);
        b.putInt("highlightSura", sura);
        b.putInt("highlightAyah", ayah);
        b.putInt("EXTRA_PAGE_MARK_TYPE", extraPageMarkType);
        b.putInt("EXTRA_OPEN_PLAYER", openPlayer);
        b.putParcelable("KHATMAH_EXTRA", khatmah);

        PagerFragment fragment = new PagerFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void playAudioFrom(int page, int sura, int ayah, boolean stopAudio) {
        // The flag is only ever set here; startAudioService consumes and clears it.
        if (stopAudio) {
            stopPlayerOnStart = true;
        }

        // Playback uses the default reciter index for both the range end and the audio directory.
        int index = settings.getDefaultReciter();
        prepareAudioRequest(new Ayah(sura, ayah), page, index);
    }

    private void loadTafsir(int type, Integer[] bounds) {
        if (tafsirLoadTask != null)
            tafsirLoadTask.cancel(true);
        // type is the sura. A -1 from a page refresh passes all four page bounds: first sura,
        // first ayah, last sura, last ayah. A single ayah request passes only bounds[0] and
        // bounds[1].
        if (type == -1)
            tafsirLoadTask = new TafsirLoadTask(activity, tafsirText, bounds[0], bounds[1], bounds[2], bounds[3]).execute();
        else
            tafsirLoadTask = new TafsirLoadTask(activity, tafsirText, bounds[0], bounds[1]).execute();


    }

    /**
     * Needs the view inflated by onCreateView. Every lookup here is used without a null check
     * later, so each id must exist in activity_quran_by_page.
     */
    private void bindViews(View view) {

        audioStatusBar = view.findViewById(R.id.audio_area);

        tafsirLayout = view.findViewById(R.id.tafsir_layout);
        tafsirText = view.findViewById(R.id.txt_tafsir);
        tafsirNameButton = view.findViewById(R.id.tafsir_name1);
        verseNumber = view.findViewById(R.id.verse_number);
        closeButton = view.findViewById(R.id.close);
        dialogCatcher = tafsirLayout.findViewById(R.id.dialogCatcher);
        verseNumber.setTypeface(ArabicText.getTypefaceForStyle(true));
        tafsirNameButton.setTypeface(ArabicText.getTypefaceForStyle(true));
        tafsirText.setTypeface(ArabicText.getTypefaceForStyle(false));

        playAudioButton = view.findViewById(R.id.btn_play_audio);
        playersNameAudio = view.findViewById(R.id.btn_players_name_audio);
        mofasirList = view.findViewById(R.id.btn_mofasir_list);
        quranPager = view.findViewById(R.id.quran_pager);
        translationContainer = view.findViewById(R.id.translation_container);
        playersContainer = view.findViewById(R.id.players_container);
        playerFooter = view.findViewById(R.id.player_footer_lyt);
        hizbAlertButton = view.findViewById(R.id.alertNotifyForHizb);


        playersNameAudio.setTypeface(ArabicText.getTypefaceForStyle(true));
        mofasirList.setTypeface(ArabicText.getTypefaceForStyle(true));
        hizbAlertButton.setTypeface(ArabicText.getTypefaceForStyle(false));

        quranPager.setOnPageChangeListener(this);
        greenBar = view.findViewById(R.id.green_bar);

        showAyahMode = view.findViewById(R.id.show_ayah_mode);
        helpLayout = view.findViewById(R.id.help_lyt);
        tafsirTutorialLayout = view.findViewById(R.id.tafsir_tutorial_lyt);
        updateShowAyahModeText();

        showAyahMode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggling the view mode reopens the reader at the highlighted ayah so the pager
                // is rebuilt in the other mode.
                AppSettings.getInstance().toggleViewMode();
                updateShowAyahModeText();
                openKhatmahReader(khatmah, highlightSura, highlightAyah, PageLookup.getPageForSuraAyah(highlightSura, highlightAyah));
            }
        });

    }

    private void setLinearGravity(View view, int gravity) {
        // The cast requires the view to sit in a LinearLayout; other parents throw
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.gravity = gravity;
        view.setLayoutParams(params);
    }

    private void prepareAudioRequest(Ayah position, int page, int index) {
        // The end of the range is resolved from the start ayah, page, reciter and layout. A null
        // end or a null base directory means nothing is played and pendingDownloadRequest is left
        // as it was.
        Ayah endPosition = AudioPathUtils.resolveAyah(position, page, settings.getDefaultReciter(), dualPages);

        String baseDirectory = AudioPathUtils.getAudioDirectory(getActivity(), index);

        if (endPosition != null && baseDirectory != null) {
            String subDirectory = AudioPathUtils.getAudioSubDirectory(getActivity(), index);

            String path = null;

            // Without a subdirectory the file pattern has two integer fields, one folder and one
            // file name. With one it has a single zero-padded three-digit field, so 7 becomes
            // 007.mp3.
            if (TextUtils.isEmpty(subDirectory))
                path = baseDirectory + File.separator + "%d" + File.separator + "%d" + ".mp3";
            else
                path = baseDirectory + File.separator + "%03d" + ".mp3";

            PageRangeTask task = new PageRangeTask(path, position, page, baseDirectory);
            task.setReaderIndex(index);
            task.setSubDirectory(subDirectory);
            task.setRange(position, endPosition);

            // Kept before playing so a download that finishes later (onSuccess) or an accepted
            // prompt (onAcceptPressed) retries the same request.
            pendingDownloadRequest = task;
            playAudioRequest(task);
        }
    }

    private void openKhatmahReader(Khatamh khatmah, int sura, int ayah, int page)
    {
        // Every jump in this fragment goes through here; the last two arguments are always -1.
        ContentNavigator navigator = ContentNavigator.createFor(activity);
        navigator.openPagerAt(khatmah, sura, ayah, page, -1, -1);
    }

    private void startAudioService(AbstractQuranTask task) {

        // The pause image is shown as soon as the service is asked, before any status broadcast
        // arrives.
        setPlayIcon(true);

        // Resetting to true makes the next missing download ask again instead of reusing an
        // earlier acceptance.
        downloadCanceled = true;
        Intent intent = new Intent(activity, AudioService.class);
        intent.setAction("com.talnerio.islamhouse.quran.action.PLAYBACK");

        // The khatmah id travels with the task so the service can tie playback to it; a null task
        // resumes with no new task.
        if (task != null && khatmah != null) {
            task.setKhatmahId(khatmah.getKhatmahId());
        }

        intent.putExtra("com.talnerio.islamhouse.quran.PLAY_INFO", task);
        // A request from highlightAndPlay replaces running audio. Any other request is ignored by
        // a running player and sets bar state 3 right away.
        if (stopPlayerOnStart) {
            intent.putExtra("com.talnerio.islamhouse.quran.STOP_IF_PLAYING", true);
            stopPlayerOnStart = false;
        } else {
            audioStatusBar.setState(3);

            intent.putExtra("com.talnerio.islamhouse.quran.IGNORE_IF_PLAYING", true);
        }
        if (getActivity() != null) {
            // From Android O a service started from the background must be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }

    private void playAudioRequest(PageRangeTask request) {
        // A null request, such as a retry after playback already started, just returns the bar to
        // the idle state 1.
        if (request == null) {
            audioStatusBar.setState(1);
            return;
        }
        // Checks run in order: highlight database, timing database, streaming preference, audio
        // files, basmalah. The first missing piece either asks (state 5, when permission is true)
        // or downloads (state 2). Each download ends in onSuccess, which calls back here with the
        // pending request, so one missing piece is fetched per round until the last branch plays.
        boolean permission = downloadCanceled;

        // On Wi-Fi no question is asked and downloads start straight away.
        if (downloadCanceled && LocalizedText.isOnWifi(getActivity())) {
            Logger.d("on wifi, don't need permission for download...");
            permission = false;
        }

        Intent intent;
        Logger.d("seeing if we can play audio request...");

        // Without the highlighting database nothing else is checked; it is fetched first.
        if (!FileUtils.isHighlightDatabaseAvailable(getActivity())) {
            if (permission) {
                audioStatusBar.setState(5);
                return;
            } else {
                if (actionBarVisible)
                    updateControlsVisibility();
                audioStatusBar.setState(2);

                String url = FileUtils.getHighlightDatabaseUrl();
                String targetPath = FileUtils.getHighlightDatabasePath(getActivity());

                String notiMessage = getString(R.string.highlighting_database);

                intent = DownloadUtils.createDownloadIntent(getActivity(), url, targetPath, notiMessage,
                        "AUDIO_DOWNLOAD_KEY", 2);
            }
        } else if (AudioPathUtils.needsGaplessDatabase(getActivity(), request)) {
            Logger.d("need to download gapless database...");

            if (permission) {
                audioStatusBar.setState(5);
                return;
            } else {
                if (actionBarVisible)
                    updateControlsVisibility();
                audioStatusBar.setState(2);

                String url = AudioPathUtils.getTimingDatabaseUrl(getActivity(), request);
                String targetPath = request.getLabel();
                String notiMessage = getString(R.string.timing_database);

                intent = DownloadUtils.createDownloadIntent(getActivity(), url, targetPath, notiMessage,
                        "AUDIO_DOWNLOAD_KEY", 2);
            }
        } else {
            // Streaming skips the file checks below and plays straight from the reciter's
            // directory, with nothing downloaded.
            if (settings.isPreferStreaming()) {
                setPlayerFooterVisible(true);
                setPlayerMode(3);
                audioStatusBar.setState(3);
                playAudioSelection(request.getAyah(),
                        PageLookup.getPageForSuraAyah(request.getSura(), request.getAyahNumber()),
                        request.getReaderIndex());
                return;
            }
            // Missing audio files: this branch starts the download itself, adding the verse range
            // and the gapless flag, and returns.
            if (!AudioPathUtils.isRequestDownloaded(request)) {
                if (permission) {
                    audioStatusBar.setState(5);
                    return;
                } else {
                    if (actionBarVisible)
                        updateControlsVisibility();
                    audioStatusBar.setState(2);

                    String notiMessage = PageLookup.getRangeLabel(getActivity(),
                            request.getStartVerse(), request.getEndVerse());
                    String targetPath = AudioPathUtils.getAudioDirectory(getActivity(), request.getReaderIndex(), true);

                    Logger.d("need to start download: " + targetPath);
                    Intent downloadIntent = DownloadUtils.createDownloadIntent(getActivity(), targetPath,
                            request.getLabel(), notiMessage, "AUDIO_DOWNLOAD_KEY",
                            2);
                    downloadIntent.putExtra("startVerse", request.getStartVerse());
                    downloadIntent.putExtra("endVerse", request.getEndVerse());
                    downloadIntent.putExtra("isGapless", request.isGapless());

                    getActivity().startService(downloadIntent);
                    return;
                }
            } else if (AudioPathUtils.needsBasmallah(getActivity(), request)) {
                Logger.d("should download basmalla...");
                if (permission) {
                    audioStatusBar.setState(5);
                    return;
                } else {
                    Ayah ayah = new Ayah(1, 1);
                    String targetPath = AudioPathUtils.getAudioDirectory(getActivity(), request.getReaderIndex(), true);
                    audioStatusBar.setState(2);
                    if (actionBarVisible)
                        updateControlsVisibility();
                    String notiMessage = PageLookup.getRangeLabel(getActivity(), ayah, ayah);

                    intent = DownloadUtils.createDownloadIntent(getActivity(), targetPath, request
                            .getLabel(), notiMessage, "AUDIO_DOWNLOAD_KEY",
                            2);
                    intent.putExtra("startVerse", ayah);
                    intent.putExtra("endVerse", ayah);
                }
            } else {
                Logger.d("have all files, playing!");
                // Everything is present: the task is prepared and played, and the pending request
                // is cleared so a later onSuccess finds null and only resets the bar.
                request.prepare();
                startAudioService(request);
                pendingDownloadRequest = null;
                return;

            }
        }
        // Shared by the highlight, timing and basmalah branches, which build their intent without
        // starting it.
        getActivity().startService(intent);
    }

    private void showControlsBriefly() {

        // The first-time flag for the current mode is cleared first, so the help overlay appears
        // only once per mode.
        if (AppSettings.isPageViewMode()) {
            AppSettings.getInstance().setFirstTimePageMode(false);
        } else {
            AppSettings.getInstance().setFirstTimeAyahMode(false);
        }

        setHelpVisibility(View.VISIBLE);

        // The help overlay hides itself after 5000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setHelpVisibility(View.GONE);
            }
        }, 5000);
    }

    private void playAudioSelection(Ayah ayah, int page, int reader) {
        // Streaming path: the task carries only the base directory, subdirectory and start ayah,
        // with no range or download checks.
        String baseDirectory = AudioPathUtils.getAudioDirectory(getActivity(), reader, true);
        String subdir = AudioPathUtils.getAudioSubDirectory(getActivity(), reader);
        AbstractQuranTask requestInfo = new AbstractQuranTask(baseDirectory, ayah);
        requestInfo.setSubDirectory(subdir);
        startAudioService(requestInfo);
        audioStatusBar.setState(3);
        // The highlight moves to the start ayah so the page shows where playback begins.
        highlightSura = ayah.getSura();
        highlightAyah = ayah.getAyah();
        refreshHighlight();
    }

    private void showTutorialBriefly() {

        // Cleared at once, so even if the delays never run the tutorial is not offered again.
        AppSettings.getInstance().setFirstTimeTafsir(false);

        // The tutorial waits 5000 ms, then stays up for another 5000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setTutorialVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        setTutorialVisibility(View.GONE);
                    }
                }, 5000);
            }
        }, 5000);
    }

    private void registerTafsirDownloadReceiver() {
        // The number 3 matches the last argument of the intents built by downloadTafsirArchive.
        tafsirDownloadReceiver = new DefaultDownloadReceiver(getActivity(), 3);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tafsirDownloadReceiver,
                new IntentFilter("com.talnerio.islamhouse.quran.download.ProgressUpdate"));
        tafsirDownloadReceiver.setListener(new DownloadProgressListener());
    }

    private void showWirdDoneDialog(final int sura, final int ayah) {
        // The field is shared with no other dialog here, so a second prompt while one shows is
        // dropped.
        if (downloadPromptDialog != null && downloadPromptDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.wird_done_message);

        builder.setPositiveButton(R.string.downloadPrompt_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The target is kept for showKhatmahWithStatus, which opens the reader
                        // there once the khatmah view callback arrives.
                        pendingSura = sura;
                        pendingAyah = ayah;
                        KhatmahRepository repository = new KhatmahRepository(activity);
                        // seekWirdForPage is given the page after the target's page; the khatmah
                        // is then saved as current.
                        KhatmahDetails.seekWirdForPage(khatmah, PageLookup.getPageForSuraAyah(pendingSura, pendingAyah) + 1);
                        repository.setCurrentKhatmah(khatmah);
                        new KhatmahsPresenter(
                                PooledPresenterExecutor.getInstance(),
                                MainThreadExecutor.getInstance(),
                                repository,
                                PagerFragment.this
                        ).setRefreshing(false);

                        downloadPromptDialog.dismiss();
                        // Closes the go-to dialog too when this prompt came from it.
                        if (gotoDialog != null && gotoDialog.isShowing()) {
                            gotoDialog.dismiss();
                        }
                    }
                });

        builder.setNegativeButton(R.string.downloadPrompt_no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadPromptDialog.dismiss();
                    }
                });

        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);

        downloadPromptDialog = builder.create();

        try {
            downloadPromptDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTafsirFile(int which) {
        // The same index selects entries in tafsir_zipped_filename, translation_db and
        // translation_names, so the three arrays must stay in step.
        downloadTafsirArchive(getResources().getStringArray(R.array.tafsir_zipped_filename)[which]);
    }

    private boolean isTranslationDownloaded(int which) {
        // The boolean from DataProvider.prepareDatabase for translation_db[which] is taken as
        // whether the translation is on the device.
        String databaseName = getResources().getStringArray(R.array.translation_db)[which];
        DataProvider dataProvider = DataProvider.getInstance();
        return dataProvider.prepareDatabase(activity, databaseName);
    }

    private void setHelpVisibility(int visibility) {
        if (helpLayout != null) {
            helpLayout.setVisibility(visibility);
        }
    }

    private void setTutorialVisibility(int visibility) {
        if (tafsirTutorialLayout != null) {
            tafsirTutorialLayout.setVisibility(visibility);
        }
    }

    private void goToPage(int sura) {
        // A sura past the current wird shows the wird done dialog through canOpenPage and does not
        // open.
        if (!canOpenPage(sura, 1))
            return;

        openKhatmahReader(khatmah, sura, 1, PageLookup.getPageForSuraAyah(sura, 1));

    }

    public boolean isAudioActive() {
        if (audioStatusBar != null) {
            int mode = audioStatusBar.getCurrentMode();
            // Modes 1, 0 and -1 count as inactive. isPlayerRunning also excludes 2 and 5, so a
            // download counts as active here but not as running there.
            return mode != 1 && mode != 0 && mode != -1;
        }
        return false;
    }

    public boolean hideHelpIfShown() {
        // Returns true only when it hid a visible help overlay.
        if (getView() != null
                && getView().findViewById(R.id.help_lyt).getVisibility() == View.VISIBLE) {
            setHelpVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void showControlsIfNeeded() {
        boolean showHint = false;
        // Each view mode has its own first-time flag.
        if (AppSettings.isPageViewMode()) {
            showHint = AppSettings.getInstance().isFirstTimePageMode();
        } else {
            showHint = AppSettings.getInstance().isFirstTimeAyahMode();
        }
        if (showHint) {
            showControlsBriefly();
        }
    }

    public void showTutorialIfNeeded() {
        boolean shouldShowTutorial = AppSettings.getInstance().isFirstTimeTafsir();
        if (shouldShowTutorial) {
            showTutorialBriefly();
        }
    }

    public void goToNextSura() {
        // Clamped at 114, so from sura 114 the same sura is reopened at ayah 1.
        int newSura = highlightSura + 1;
        if (newSura > 114) {
            newSura = 114;
        }
        goToPage(newSura);
    }

    public void goToPreviousSura() {
        // Clamped at 1, so from sura 1 the same sura is reopened.
        int newSura = highlightSura - 1;
        if (newSura < 1) {
            newSura = 1;
        }
        goToPage(newSura);
    }

    public void searchCurrentSura() {
        // The sura comes from the current page, not from the highlight.
        int sura = PageLookup.getSuraForPage(getCurrentPageNumber());
        ContentNavigator navigator = ContentNavigator.createFor(activity);
        navigator.showSearch(true, sura);

    }

    public void refreshAfterTranslationChange() {
        // Uses translationDialog without a null check, so it has to be called while the dialog
        // exists.
        translationDialog.refreshTranslationCheckbox();
        refreshTafsir();
        notifyRefreshListener();
    }

    public void notifyRefreshListener() {
        if (refreshListener != null) {
            refreshListener.refresh();
        }
    }

    public void showExtraDataDialog() {
        // Only one instance is allowed; every close path sets the field back to null.
        if (extraDataDialog != null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.download_extra_data);

        builder.setPositiveButton(R.string.downloadPrompt_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The button starts the downloads before the dialog closes.
                        downloadRequiredFiles();
                        dialog.dismiss();
                        setSkipRefresh(false);
                        extraDataDialog = null;
                    }
                });

        builder.setNegativeButton(R.string.downloadPrompt_no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        extraDataDialog = null;
                        setSkipRefresh(false);

                    }
                });

        // Closing by back or a touch outside clears the same state as the buttons do.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                extraDataDialog = null;
                setSkipRefresh(false);
            }
        });

        extraDataDialog = builder.create();
        extraDataDialog.show();
    }

    public void refreshTafsir() {
        // -1, -1 asks for a page refresh, which never opens the translation dialog by itself.
        if (getView() != null) {
            updateTafsirPanel(-1, -1);
        }
    }

    public void stopAudioService() {
        // Stops the service outright, unlike onStopPressed, which sends a STOP action.
        getActivity().stopService(new Intent(getActivity(), AudioService.class));
    }

    public void updateControlsVisibility() {
        // Because setActionBarVisible flips actionBarVisible, successive calls alternate. A first
        // call with the flag true shows both bars and sets it false; the next one hides the action
        // bar, and hides the footer only if no audio is active.
        boolean playing = isAudioActive();
        if (actionBarVisible) {
            setActionBarVisible(true);
            setPlayerFooterVisible(true);
        } else {
            if (!playing)
                setPlayerFooterVisible(false);
            setActionBarVisible(false);
        }

    }

    public void resetFragmentHighlight() {
        // Only a fragment that implements PageSelectionListener is told it is unselected.
        int position = quranPager.getCurrentItem();
        Fragment currentFragment = pagerAdapter.getFragment(position);
        if (currentFragment != null && currentFragment instanceof PageSelectionListener) {
            ((PageSelectionListener) currentFragment).onPageUnselected();
        }
    }

    @Override
    public void onHidePressed() {
    }

    @Override
    public void onRetry(int exceptionMessage) {
        audioStatusBar.showMessage(getString(exceptionMessage), false);
    }

    public void highlightAyah(int sura, int ayah) {
        // Scrolls the pager when the ayah is on another item.
        highlightPosition(sura, ayah, true);
    }

    @Override
    public void onProcessing(int broker, int num, int total) {
        audioStatusBar
                .showMessage(getString(R.string.extracting_title), false);
        audioStatusBar.setProgress(-1);
    }

    public void highlightPosition(int sura, int ayah, boolean scroll) {
        // idx stays 0 in page view mode, so the fragment at item 0 gets the ayah; in ayah mode it
        // becomes the pager position.
        int idx = 0;
        boolean switched = false;
        // A switch is a move to a different sura when both the old and the new sura are known.
        if (sura != -1 && highlightSura != -1 && highlightSura != sura) {
            switched = true;
        }

        // The fields change before the range check, so a page outside 1..604 still updates them
        // but moves nothing.
        highlightAyah = ayah;
        highlightSura = sura;

        int page = PageLookup.getPageForSuraAyah(sura, ayah);

        if (page < 1 || page > 604) {
            return;
        }

        // Items run from the last page down: page 1 is item 603 and page 604 is item 0.
        int position = 604 - page;
        if (dualPages) {
            // Dual items pair pages: an odd page is rounded up to even, then halved. Page 3
            // becomes 4 and item 300, page 1 gives item 301, and page 604 gives item 0.
            position = 302 - (page % 2 == 0 ? page : page + 1) / 2;
        }

        if (AppSettings.isPageViewMode()) {
            // In page view mode a change of sura reopens the reader for that sura instead of
            // scrolling.
            if (switched) {
                goToPage(sura);
                return;
            }
        } else {
            idx = position;
        }
        if (idx != quranPager.getCurrentItem() && scroll) {
            resetFragmentHighlight();
            Fragment fragment = pagerAdapter.getFragment(idx);
            // The pager only moves when the target fragment exists, is resumed and is not hidden.
            if (fragment != null && !fragment.isHidden() && fragment.isResumed()) {

                quranPager.setCurrentItem(idx);
            }
        }

        Fragment fragment = pagerAdapter.getFragment(idx);

        if (fragment != null && fragment instanceof PageSelectionListener) {
            ((PageSelectionListener) fragment).onAyahChanged(sura, ayah);
        }

        // The action bar is rebuilt for the new highlight each time.
        updateActionBar(PageLookup.getPageForSuraAyah(highlightSura, highlightAyah), highlightSura, highlightAyah);
    }

    @Override
    public void onDownloading(int progress, long downloadedSize, long totalSize) {
        // Progress is passed to the bar as given.
        audioStatusBar.setState(2);
        audioStatusBar.setProgress(progress);
    }

    public void setBackground(BitmapDrawable background, int page) {

        // Spinners are hidden on the views tagged for this page and both neighbours, since a pager
        // keeps adjacent items built.
        hidePageProgress(page - 1);
        hidePageProgress(page);
        hidePageProgress(page + 1);

    }

    @Override
    public void showKhatmah(Khatamh khatmah) {

    }

    @Override
    public void showKhatmahWithStatus(Khatamh khatmah, boolean loadAudio) {
        // Uses this fragment's own khatmah, not the argument, and opens only when the wird done
        // dialog left a target.
        if (pendingSura > 0) {
            openKhatmahReader(this.khatmah, pendingSura, pendingAyah, PageLookup.getPageForSuraAyah(pendingSura, pendingAyah));
            pendingAyah = -1;
            pendingSura = -1;
        }
    }

    public interface Refreshable {

        void refresh();
    }

    /**
     * Handles only tafsir archive downloads; its success applies the translation picked in the
     * dialog.
     */
    class DownloadProgressListener implements DefaultDownloadReceiver.ProgressCallback {

        @Override
        public void onError(int message) {
            // The name is reset to the current default, since the failed translation never became
            // the default.
            updateTranslationName();
            showDownloadEnd(getString(message));
        }

        @Override
        public void onRetry(int exceptionMessage) {
            audioStatusBar.showMessage(getString(exceptionMessage), false);
        }

        @Override
        public void onProcessing(int broker, int num, int total) {
            audioStatusBar.showMessage(getString(R.string.extracting_title), false);
            audioStatusBar.setProgress(-1);
        }

        @Override
        public void onSuccess() {
            Toast.makeText(activity, R.string.download_successful, Toast.LENGTH_LONG).show();
            // selectedTranslation is made the default only here, after its archive is on the
            // device.
            if (selectedTranslation != -1) {
                settings.setDefaultMofasir(selectedTranslation);
                updateTranslationName();
            }
            showDownloadEnd(null);
        }

        @Override
        public void onDownloading(int progress, long downloadedSize, long totalSize) {
            audioStatusBar.setState(2);
            audioStatusBar.setProgress(progress);
        }
    }

    public void setRefreshListener(Refreshable refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void downloadTafsirArchive(String filename) {
        // Asks the activity to show its network error before the download starts.
        activity.showNetworkError();
        // The bar switches to the download state only from idle (1), so an active player keeps its
        // state.
        if (audioStatusBar.getCurrentMode() == 1) {
            audioStatusBar.setState(2);
            if (actionBarVisible)
                updateControlsVisibility();
        }
        String url = FileUtils.getTafsirArchiveUrl(filename);
        // The archive is saved under the same path as the highlighting database.
        String targetPath = FileUtils.getHighlightDatabasePath(getActivity());

        String notiMessage = getString(R.string.highlighting_database);

        Intent intent = DownloadUtils.createDownloadIntent(getActivity(), url, targetPath, notiMessage,
                "AUDIO_DOWNLOAD_KEY", 3);
        getActivity().startService(intent);

        // Mode 5 is applied 200 ms later, after the download request has been sent, unless the
        // download has ended by then.
        handler.postDelayed(showDownloadFooter, 200);
    }

    private final Runnable showDownloadFooter = new Runnable() {

        @Override
        public void run() {
            setPlayerMode(5);
        }
    };

    /**
     * The end of a download (error null when it is done): the footer comes back to its normal
     * controls, after an error has shown on the bar for three seconds.
     */
    private void showDownloadEnd(String error) {
        // Removing the delayed footer first keeps a late runnable from reopening the download
        // layout after the download has ended.
        handler.removeCallbacks(showDownloadFooter);
        if (error == null) {
            setPlayerMode(1);
            return;
        }
        // The error text shows on the bar in mode 5, then mode 1 returns after 3000 ms.
        setPlayerMode(5);
        audioStatusBar.showMessage(error, true);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Skipped when the fragment has been removed in the meantime.
                if (isAdded()) {
                    setPlayerMode(1);
                }
            }
        }, 3000);
    }

    @Override
    public void showKhatmahs(List<Khatamh> khatmahs) {

    }

    public void setSkipRefresh(boolean value) {
        skipRefresh = value;
    }

    public boolean handleVolumeKey(int code, KeyEvent e) {
        // Paging by volume key works only while the bar is not in state 3 and the setting allows
        // it. Items run backwards, so volume down moves from item 594 (page 10) to 593 (page 11);
        // volume up moves back a page.
        boolean adjustPage = audioStatusBar.getCurrentMode() != 3
                && settings.isVolumeKeyNavigation();
        if (adjustPage && code == KeyEvent.KEYCODE_VOLUME_DOWN) {
            quranPager.setCurrentItem(quranPager.getCurrentItem() - 1);
        } else if (adjustPage && code == KeyEvent.KEYCODE_VOLUME_UP) {
            quranPager.setCurrentItem(quranPager.getCurrentItem() + 1);
        } else {
            // false lets the key fall through to its normal volume handling.
            return false;
        }
        return true;
    }

    /**
     * Any name other than the primary database's name returns the half-page handle, which may be
     * null.
     */
    public PageIndex getDatabaseFor(String name) {
        ReaderSettings settings = ReaderSettings.current();
        // The name is compared with the current reader settings, not the settings used when the
        // databases were opened.
        if (settings.getDatabaseName().equals(name)) {
            return primaryDatabase;
        } else {
            return halfPageDatabase;
        }
    }

    @Override
    public void onSuccess() {
        // Audio download finished: the pending request runs again, moving on to the next missing
        // piece or playing, or only resetting the bar when it is null.
        Toast.makeText(activity, R.string.download_successful, Toast.LENGTH_LONG).show();
        playAudioRequest(pendingDownloadRequest);
        setPlayerMode(1);
        // Databases are reopened so a file that now exists can be used, and dualPages is
        // recomputed.
        loadDatabases();
    }

    @Override
    public void onError(int exceptionMessage) {
        showDownloadEnd(getString(exceptionMessage));
    }

    public void highlightSuraAyah(int sura, int ayah) {
        // The fields are set at once; the delayed run reads them when it fires, so a later change
        // wins.
        highlightSura = sura;
        highlightAyah = ayah;

        if (highlightSura > 0 && highlightAyah > 0) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    highlightPosition(highlightSura, highlightAyah, false);
                }
            }, 100);
        }
    }

    protected void updateActionBar(int page, int sura, int aya) {

        // Updates the shared highlight, so a call through the handler from requestPageMark also
        // moves it.
        highlightAyah = aya;
        highlightSura = sura;


        // A new view is inflated and set as the action bar custom view on every call.
        View actionBarView = activity.getLayoutInflater().inflate(R.layout.pager_actionbar_view, null, false);
        TextView title = actionBarView.findViewById(R.id.sura_name);
        TextView details = actionBarView.findViewById(R.id.page_details);

        title.setTypeface(ArabicText.getTypefaceForStyle(true));
        details.setTypeface(ArabicText.getTypefaceForStyle(false));

        // sura_names is read at sura - 1, so sura 1 reads entry 0 and sura must be at least 1.
        String suraName = activity.getResources().getString(R.string.quran_sura) + " "
                + activity.getResources().getStringArray(R.array.sura_names)[sura - 1];
        title.setText(suraName);
        String detailsText = activity.getResources().getString(R.string.juz) + " " + PageLookup.getJuzForPage(page);
        // The page number is added only in ayah mode; page view mode shows the juz alone.
        if (!AppSettings.isPageViewMode()) {
            detailsText += " , " + activity.getResources().getString(R.string.page) + " " + page;
        }
        details.setText(detailsText);

        TextView greenbarSuraName = greenBar.findViewById(R.id.sura_name_textview);
        TextView greenbarAyah = greenBar.findViewById(R.id.ayah_textview);

        greenbarSuraName.setText(suraName);

        // A non-positive ayah keeps the green bar's previous ayah text.
        if (highlightAyah > 0) {
            greenbarAyah.setText("" + highlightAyah);
        }

        activity.setActionBarCustomView(actionBarView, null, R.mipmap.menu_header_green, true);


        updateGreenBarLayout();
        // Zoom buttons exist only for page view mode.
        if (AppSettings.isPageViewMode()) {
            actionBarView.findViewById(R.id.zoom_in).setVisibility(View.VISIBLE);
            actionBarView.findViewById(R.id.zoom_out).setVisibility(View.VISIBLE);
        } else {
            actionBarView.findViewById(R.id.zoom_in).setVisibility(View.GONE);
            actionBarView.findViewById(R.id.zoom_out).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCancelPressed(boolean canceled) {
        // true sends CANCEL_DOWNLOADS and re-arms the download question; false only returns the
        // bar to idle.
        if (canceled) {
            downloadCanceled = true;
            audioStatusBar.showMessage(getString(R.string.canceling), true);
            Intent intent = new Intent(getActivity(), QuranDownloadService.class);
            intent.setAction("com.talnerio.islamhouse.quran.CANCEL_DOWNLOADS");
            getActivity().startService(intent);
        } else {
            audioStatusBar.setState(1);
        }
    }

    public boolean isVolumeKeyForPaging(int keyCode, KeyEvent event) {
        boolean volumeKey = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP);
        // Same test as handleVolumeKey, so a caller can check before the key is consumed.
        return volumeKey && audioStatusBar.getCurrentMode() != 3
                && AppSettings.getInstance().isVolumeKeyNavigation();
    }

    @Override
    public void onRewindPressed() {
        // Sent through startForegroundService from Android O on, as with the other playback
        // actions.
        Intent intent = new Intent(activity, AudioService.class);
        intent.setAction("com.talnerio.islamhouse.quran.action.REWIND");
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }

    @Override
    public void setRepeatCount(int repeatType) {
        Intent intent = new Intent(activity, AudioService.class);
        intent.setAction("com.talnerio.islamhouse.quran.action.UPDATE_REPEAT");
        // The repeat type is wrapped in a RetryCounter and sent as REPEAT_INFO.
        intent.putExtra("com.talnerio.islamhouse.quran.REPEAT_INFO", new RetryCounter(repeatType));
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
    }

    public void updateTafsirPanel(int sura, int ayah) {

        // The tafsir panel exists only in ayah mode; page view mode returns at once.
        if (AppSettings.isPageViewMode()) {
            return;
        }

        if (tafsirLayout == null) {
            return;
        }
        boolean pageRefresh = false;
        // sura -1 marks a page refresh rather than a tap on an ayah.
        if (sura == -1) {
            pageRefresh = true;
        }
        translationEnabled = AppSettings.getInstance().isToggleTafsir();
        // An ayah request always shows the panel. A page refresh shows it only while the toggle
        // setting is on, and hides it otherwise.
        if (sura != -1 || translationEnabled) {
            activity.showNetworkError();
            tafsirLayout.setVisibility(View.VISIBLE);
        } else {
            tafsirLayout.setVisibility(View.GONE);
            return;
        }
        // With no translation chosen, or one that is not on the device, the panel stays hidden.
        // Only an ayah request shows the prompt and the dialog, so page refreshes never open it on
        // their own.
        int mofasir = AppSettings.getInstance().getDefaultMofasir();
        // A mofasir that is not -1 must also pass isTranslationDownloaded before any text is
        // loaded.
        if (mofasir == -1 || !isTranslationDownloaded(mofasir)) {
            tafsirLayout.setVisibility(View.GONE);
            if (!pageRefresh) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.choose_mofasir),
                        Toast.LENGTH_LONG).show();
                showTranslationDialog();
            }
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // The close button is placed by its left margin dimension, with a top margin of half the
        // close icon's minimum width.
        layoutParams.setMargins((int) getActivity().getResources()
                .getDimension(R.dimen.translation_left_right_margin), getActivity().getResources()
                .getDrawable(R.mipmap.close).getMinimumWidth() / 2, 0, 0);
        closeButton.setLayoutParams(layoutParams);

        // The verse label is hidden only when both sura and ayah are -1.
        if (ayah == -1 && sura == -1) {
            verseNumber.setVisibility(View.INVISIBLE);
        } else {
            verseNumber.setVisibility(View.VISIBLE);
        }

        Integer[] bounds = new Integer[4];

        if (sura == -1) {
            // For a page refresh the four page bounds are used and the label shows the page's
            // first ayah, bounds[1].
            bounds = PageLookup.getPageBounds(getCurrentPageNumber());
            ayah = bounds[1];
        } else {
            bounds[0] = sura;
            bounds[1] = ayah;
        }

        String tafsirName = getActivity().getString(R.string.tafsir) + " "
                + getActivity().getResources().getStringArray(R.array.translation_names)[settings.getDefaultMofasir()];
        String tafsirDirection = ""
                + getActivity().getResources()
                .getStringArray(R.array.translation_direction)[settings.getDefaultMofasir()];

        tafsirNameButton.setText(tafsirName);
        verseNumber.setText(getActivity().getString(R.string.ayah) + "  " + ayah);

        // Only the exact string rtl in translation_direction right-aligns the text; anything else
        // aligns left.
        tafsirText.setGravity(tafsirDirection.equals("rtl") ? Gravity.RIGHT : Gravity.LEFT);
        // Loading starts before the panel is laid out, with any earlier load cancelled.
        loadTafsir(sura, bounds);
        int horizontalMargin = (int) getActivity().getResources().getDimension(R.dimen.activity_horizontal_margin);
        // The panel is the screen width less one margin and half the screen height, moved right by
        // half a margin and down by its height. A 1080x1920 screen with a 32 px margin gives
        // 1048x960 at x 16, y 960.
        int screenWidth     = DeviceUtils.getDisplayWidth(getActivity());
        int heightLayout    = DeviceUtils.getDisplayHigh(getActivity()) / 2;
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tafsirLayout.getLayoutParams();
        params.width        = screenWidth - horizontalMargin;
        params.height       = heightLayout;

        tafsirLayout.setTranslationX(horizontalMargin / 2);
        tafsirLayout.setTranslationY(heightLayout);
        tafsirLayout.setLayoutParams(params);
        // Without a view the listeners below are not attached; the panel keeps its layout from
        // above.
        if (getView() == null) {
            return;
        }


        // drags the tafsir panel once the vertical move passes a small threshold
        tafsirTouchListener = new View.OnTouchListener() {
            // A new listener with fresh fields is built on every panel update and replaces the old
            // one on both views.
            private float downX;
            private float downY;

            private int deltaX;
            private int deltaY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        downY = event.getY();


                        // Focus on touch down lets the catcher view take the rest of the gesture.
                        dialogCatcher.setFocusable(true);
                        dialogCatcher.setFocusableInTouchMode(true);

                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getRawX();
                        float y = event.getRawY();
                        // Deltas mix raw screen coordinates with the down point's view-local
                        // coordinates.
                        deltaX = (int) (x - downX);
                        deltaY = (int) (y - downY);

                        // Nothing moves until the vertical distance passes 20 px, so small taps
                        // and sideways moves leave the panel in place.
                        if (Math.abs(deltaY) > 20) {
                            tafsirLayout.setTranslationX((deltaX));
                            tafsirLayout.setTranslationY((deltaY));
                            tafsirLayout.setLayoutParams(params);
                        }
                        break;
                    } default:
                        break;
                }
                // Every event is consumed, so views under the catcher never receive these touches.
                return true;
            }
        };
        verseNumber.setOnTouchListener(tafsirTouchListener);
        dialogCatcher.setOnTouchListener(tafsirTouchListener);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle is saved as off, so later page refreshes keep the panel hidden until
                // an ayah is tapped.
                settings.setToggleTafsir(false);
                tafsirLayout.setVisibility(View.GONE);
            }
        });

        tafsirNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the translation name opens the picker.
                showTranslationDialog();
            }
        });

        // The tutorial is offered once the panel is set up.
        showTutorialIfNeeded();
    }

    public void requestPageMark(int sura, int ayah, int page) {
        // In dual mode page is the pair's even page; an ayah on the page beside it is checked
        // against that page.
        int checkedPage = dualPages && sura > 0 && ayah > 0
                && PageLookup.getPageForSuraAyah(sura, ayah) == page - 1 ? page - 1 : page;
        // Bounds are read as first sura, first ayah, last sura, last ayah.
        int firstSura = PageLookup.getPageBounds(checkedPage)[0];
        int lastSura = PageLookup.getPageBounds(checkedPage)[2];
        int firstAyah = PageLookup.getPageBounds(checkedPage)[1];
        int lastAyah = PageLookup.getPageBounds(checkedPage)[3];

        // A sura that is unknown or outside the page falls back to the page's sura.
        if (sura == -1 || sura < firstSura || sura > lastSura) {
            sura = PageLookup.getSuraForPage(page);
        }

        // The ayah == -1 result stays only when sura is neither the first nor the last sura on a
        // page spanning several suras; the branches below replace it otherwise.
        boolean outOfBounds = ayah == -1;


        if (firstSura == lastSura) {
            // On a page within one sura the ayah must fall between the page's first and last ayah.
            outOfBounds = (ayah < firstAyah || ayah > lastAyah);
        } else {
            if (sura == firstSura) {
                // For the first sura on a page the ayah may run to the end of that sura; for the
                // last sura it runs from 1 to the page's last ayah.
                outOfBounds = (ayah < firstAyah || ayah > PageLookup.getAyahCount(sura));
            } else if (sura == lastSura) {
                outOfBounds = (ayah < 1 || ayah > lastAyah);
            }
        }

        if (outOfBounds) {
            // PAGE_AYAHS is read at page - 1, so page 1 uses entry 0 and page must be at least 1.
            ayah = PageLookup.PAGE_AYAHS[page - 1];
        }

        // Posted through the handler, so the action bar update runs on a later pass of the main
        // loop.
        Message message = Message.obtain(handler, 2, sura, ayah);
        message.obj = "" + page;
        handler.sendMessage(message);
    }

    public void setProgressVisible(boolean visible) {
        // Uses the activity's support progress indicator, not a view of this fragment.
        activity.setSupportProgressBarIndeterminateVisibility(visible);
    }

    public int getPageIndex(int position) {
        if (dualPages) {
            // A dual item holds a page pair and maps to its even page: item 0 gives 604 and item
            // 301 gives 2.
            return (302 - position) * 2;
        }
        // Item 0 is page 604 and item 603 is page 1.
        return 604 - position;
    }

    @Override
    public void onPausePressed() {
        // The play image returns before the service confirms the pause.
        setPlayIcon(false);
        Intent intent = new Intent(activity, AudioService.class);
        intent.setAction("com.talnerio.islamhouse.quran.action.PAUSE");
        if (getActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
        }
        audioStatusBar.setState(4);
        // Pausing stores the reading position, as onPause does.
        saveReadingPosition();
    }

    public void highlightAndPlay(int page, int sura, int ayah) {
        // true makes the new request replace any running audio.
        playAudioFrom(page, sura, ayah, true);
    }

    public void setPlayerFooterVisible(boolean visible) {
        playerFooter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean canOpenPage(int sura, int ayah) {
        // Has a side effect: a target beyond the current wird's last page shows the wird done
        // dialog as well as returning false.
        boolean canOpen = true;
        if (khatmah != null
                && khatmah.getCurrentWird() != null
                && khatmah.getCurrentWird().getLastPage() < PageLookup
                .getPageForSuraAyah(sura, ayah)) {
            canOpen = false;

            showWirdDoneDialog(sura, ayah);

        }
        return canOpen;
    }

    @Override
    public void onStopPressed() {
        Intent intent = new Intent(activity, AudioService.class);
        intent.setAction("com.talnerio.islamhouse.quran.action.STOP");
        getActivity().startService(intent);
        audioStatusBar.setState(1);
        setPlayIcon(false);
        resetFragmentHighlight();
        setPlayerMode(1);
    }

    public void setPlayerMode(int mode) {
        // Read once, before the switch, so a recursive call from mode 1 decides again on the same
        // bar state.
        boolean isPlayerRunning = isPlayerRunning();
        switch (mode) {
            case 1:
                // Mode 1 is the idle footer, reciter and translation side by side; a running
                // player turns it into mode 3.
                if (isPlayerRunning) {
                    setPlayerMode(3);
                } else {
                    audioStatusBar.setVisibility(View.GONE);
                    playAudioButton.setVisibility(View.VISIBLE);
                    playersContainer.setVisibility(View.VISIBLE);
                    translationContainer.setVisibility(View.VISIBLE);
                    playersNameAudio.setVisibility(View.VISIBLE);
                    playersContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    translationContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    playersNameAudio.setGravity(Gravity.CENTER_VERTICAL);
                    mofasirList.setGravity(Gravity.CENTER_VERTICAL);
                    setLinearGravity(translationContainer, Gravity.CENTER);
                    setLinearGravity(playersContainer, Gravity.CENTER);
                }
                break;
            // Mode 3 is the playing layout: the audio bar replaces the translation controls.
            case 3:
                audioStatusBar.setVisibility(View.VISIBLE);
                playAudioButton.setVisibility(View.VISIBLE);
                playersNameAudio.setVisibility(View.VISIBLE);
                translationContainer.setVisibility(View.GONE);
                setLinearGravity(audioStatusBar, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                playersContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                playersNameAudio.setGravity(Gravity.CENTER);
                break;
            // Mode 2 is the translation picker layout; play controls stay only while a player
            // runs.
            case 2:
                playAudioButton.setVisibility(isPlayerRunning ? View.VISIBLE : View.GONE);
                audioStatusBar.setVisibility(isPlayerRunning ? View.VISIBLE : View.GONE);
                playersContainer.setVisibility(View.GONE);
                translationContainer.setVisibility(View.VISIBLE);
                playersNameAudio.setVisibility(View.GONE);
                mofasirList.setGravity(Gravity.CENTER);
                break;
            // Mode 4 is the reciter picker layout.
            case 4:
                playAudioButton.setVisibility(isPlayerRunning ? View.VISIBLE : View.GONE);
                audioStatusBar.setVisibility(isPlayerRunning ? View.VISIBLE : View.GONE);
                playersNameAudio.setVisibility(View.VISIBLE);
                translationContainer.setVisibility(View.GONE);
                playersNameAudio.setGravity(Gravity.CENTER);
                break;
            // Mode 5 is the download layout: the bar is always shown for progress and messages.
            case 5:
                playAudioButton.setVisibility(isPlayerRunning ? View.VISIBLE : View.GONE);
                audioStatusBar.setVisibility(View.VISIBLE);
                playersNameAudio.setVisibility(View.GONE);
                translationContainer.setVisibility(View.GONE);
                translationContainer.setGravity(Gravity.CENTER);

                break;

            default:
                break;
        }
    }

    /**
     * The flag is inverted against the argument. true shows the action bar, sets actionBarVisible to
     * false and shows the green bar under it 100 ms later. false hides the bar, sets the flag to true
     * and hides the green bar.
     */
    public void setActionBarVisible(boolean value) {
        // The activity is fetched again when called before onCreateView has set it.
        if (activity == null)
            activity = (HomeActivity) getActivity();

        if (value) {
            if (activity.getSupportActionBar() != null)
                activity.getSupportActionBar().show();
            actionBarVisible = false;
            // The green bar is shown 100 ms later, once the action bar has a height for
            // updateGreenBarLayout to read.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    updateGreenBarLayout();
                    if (greenBar != null) {
                        greenBar.setVisibility(View.VISIBLE);
                    }
                }
            }, 100);
        } else {
            if (activity.getSupportActionBar() != null)
                activity.getSupportActionBar().hide();
            actionBarVisible = true;
            if (greenBar != null) {
                greenBar.setVisibility(View.GONE);
            }
        }
    }

    public boolean isPageAvailable(int sura, int ayah) {
        // Checks only the start of the wird; canOpenPage checks the end. Without a khatmah or wird
        // every page is available.
        return khatmah == null
                || khatmah.getCurrentWird() == null
                || khatmah.getCurrentWird().getFirstPage() <= PageLookup.getPageForSuraAyah(sura,
                ayah);
    }

    public Bitmap getPageBitmap(int position) {
        // Page views are tagged "tag" plus the position; only a view the pager still holds can be
        // captured.
        View page = quranPager.findViewWithTag("tag" + position);
        Bitmap bitmap = null;
        if (page != null) {
            HighlightingImageView image = page
                    .findViewById(R.id.page_image);
            if (image != null && image.getDrawable() != null) {
                image.setDrawingCacheEnabled(true);
                Bitmap scaleBitmap = image.getDrawingCache();
                // A copy is taken before the drawing cache is turned off.
                bitmap = Bitmap.createBitmap(scaleBitmap);
                image.setDrawingCacheEnabled(false);
            }
            if (bitmap != null)
                return bitmap;
        }
        // Falls back to the base activity background when no page image is on screen.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_base_activity);
        return bitmap;
    }

    @Override
    public void onPlayPressed() {
        setPlayIcon(true);
        // From the paused state 4 a null task resumes playback instead of building a new range.
        if (audioStatusBar.getCurrentMode() == 4) {
            startAudioService(null);
            return;
        }
        int ayah = 1;
        int sura = 1;
        int page = 0;
        if (AppSettings.isPageViewMode()) {
            page = getCurrentPageNumber();
            // Page view mode starts from the highlighted ayah.
            sura = highlightSura;

            ayah = highlightAyah;
            playAudioFrom(page, sura, ayah, false);
        } else {
            int position = quranPager.getCurrentItem();

            // Ayah mode starts at the first ayah of the shown page. A dual item uses the odd page
            // of its pair: item 301 gives page 1 and item 0 gives page 603.
            page = 604 - position;
            if (dualPages) {
                page = (302 - position) * 2 - 1;
            }

            sura = PageLookup.PAGE_SURAS[page - 1];
            ayah = PageLookup.PAGE_AYAHS[page - 1];
            playAudioFrom(page, sura, ayah, false);

        }
    }

    public void refreshAudioControls(boolean preparing) {
        // The preparing flag has no effect on the result.
        updateControlsVisibility();
    }

    @Override
    public void onSkipPressed() {
        Intent intent = new Intent(activity, AudioService.class);
        intent.setAction("com.talnerio.islamhouse.quran.action.SKIP");
        // Sent with plain startService, unlike play, pause and rewind.
        getActivity().startService(intent);
    }

    public void hidePageProgress(int page) {
        // Tags use the same "tag" plus number pattern as getPageBitmap.
        View view = quranPager.findViewWithTag("tag" + page);
        if (view != null) {
            ProgressBar progress = view.findViewById(R.id.progress);
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    public void setPlayIcon(boolean play) {
        if (play) {
            // The tag always holds the opposite image id. onClick reads it: tag pause means the
            // play image is shown and a tap plays, while tag play means a tap pauses.
            playAudioButton.setImageResource(R.mipmap.pause);
            playAudioButton.setTag(R.mipmap.play);
        } else {
            playAudioButton.setImageResource(R.mipmap.play);
            playAudioButton.setTag(R.mipmap.pause);
        }
    }

    @Override
    public MarksManager getMarksManager() {
        return marksManager;
    }

    public void onPageChangedTo(int pageNumber) {
        // Uses the single-page mapping only, where item 0 is page 604.
        if (604 - quranPager.getCurrentItem() == pageNumber) {
            setProgressVisible(true);
        }
    }

    @Override
    public void hideProgress() {
        // Dismissed only while showing and visible; a dismiss failure is ignored.
        if (progressDialog != null && progressDialog.isShowing()
                && isVisible()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onAcceptPressed() {
        // Accepting allows downloads for this round only; startAudioService resets
        // downloadCanceled to true.
        if (pendingDownloadRequest != null) {
            downloadCanceled = false;
            playAudioRequest(pendingDownloadRequest);
        }
    }

    public void setAyah(int ayah) {
        // The sura is kept as it is; only the ayah and the action bar change.
        highlightAyah = ayah;
        updateActionBar(PageLookup.getPageForSuraAyah(highlightSura, highlightAyah), highlightSura, highlightAyah);
    }

    /**
     * The ayah zoom changes by the given delta, which may be negative, and listeners re-render.
     */
    public void adjustTextSize(int delta) {
        // For example zoom 3 with delta -1 becomes 2; no bound is applied here.
        AppSettings.getInstance().setAyahZoom(
                AppSettings.getInstance().getAyahZoom() + delta);
        notifyRefreshListener();
    }

    @Override
    protected void setupActionBar() {
        // the pager has no customized action bar view
    }

    @Override
    protected void restoreActionBar() {
        // Hands the toolbar back to the activity's default.
        activity.resetActionBar();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views must be bound and databases loaded before anything else, since loadDatabases
        // decides dualPages, which the saved state check and the adapter need.
        activity = (HomeActivity) getActivity();

        bindViews(getView());

        initCaches();

        loadDatabases();

        // Starts true; saved state may override it below.
        actionBarVisible = true;

        int savedPageNumber = -1;
        if (savedInstanceState != null) {
            Logger.d("non-null saved instance state!");
            Serializable lastRequest = savedInstanceState.getSerializable("LAST_AUDIO_DL_REQUEST");
            if (lastRequest != null && lastRequest instanceof PageRangeTask) {
                Logger.d("restoring request from saved instance!");
                pendingDownloadRequest = (PageRangeTask) lastRequest;
            }

            // Saved page numbers become item indices, so page 10 becomes item 594.
            savedPageNumber = savedInstanceState.getInt("LAST_READ_PAGE", -1);
            if (savedPageNumber != -1) {
                savedPageNumber = 604 - savedPageNumber;
            }
            if (savedInstanceState.containsKey("LAST_ACTIONBAR_STATE")) {
                boolean visible = savedInstanceState.getBoolean("LAST_ACTIONBAR_STATE");
                // The flag is stored as the negation of the saved value, matching the inverted
                // meaning setActionBarVisible gives it.
                actionBarVisible = !visible;
            }
            boolean lastDualPages = savedInstanceState.getBoolean("wasDualPages", dualPages);
            if (savedPageNumber == -1) {
                // With no LAST_READ_PAGE the saved extra_page_index is converted the same way.
                savedPageNumber = 604 - savedInstanceState.getInt("extra_page_index", savedInstanceState
                        .getInt("extra_page_index"));
            }

            highlightSura = savedInstanceState.getInt("highlightSura", highlightSura);
            highlightAyah = savedInstanceState.getInt("highlightAyah", highlightAyah);

            // An ayah below 1 becomes 1 so the highlight always names a real ayah.
            if (highlightAyah < 1) {
                highlightAyah = 1;
            }
            dualPagesChanged = lastDualPages != dualPages;
        }

        audioStatusBar.setAudioBarListener(this);
        playAudioButton.setOnClickListener(this);
        playAudioButton.setTag(R.mipmap.pause);
        playAudioButton.setImageResource(R.mipmap.play);
        // The reciter label indexes quran_readers_name with the default reciter.
        playersNameAudio.setText(getActivity()
                .getResources()
                .getStringArray(R.array.quran_readers_name)[AppSettings
                .getInstance().getDefaultReciter()]);

        updateTranslationName();
        Bundle args = getArguments();
        if (args != null) {
            // Arguments are applied after saved state, so they win wherever both set a value.
            int openPlayer = args.getInt("EXTRA_OPEN_PLAYER", -1);
            if (openPlayer == -1) {
                setPlayerMode(1);
            } else {
                setPlayerMode(3);
                setPlayIcon(true);
            }
            khatmah = args.getParcelable("KHATMAH_EXTRA");

            readKhatmah = args.getBoolean("extra_read_khatmah", false);

            int defaultSura = -1;
            int defaultAyah = -1;

            if (readKhatmah) {
                // A khatmah read starts at the last read page, for example page 5 becomes item
                // 599, overriding any saved page.
                int defaultPage = getLastReadPage();
                defaultSura = PageLookup.PAGE_SURAS[defaultPage - 1];
                defaultAyah = PageLookup.PAGE_AYAHS[defaultPage - 1];
                savedPageNumber = 604 - defaultPage;
            }

            if (savedPageNumber == -1) {
                savedPageNumber = 604 - args.getInt("extra_page_index", args.getInt("extra_page_index"));
            }
            // The last read page's sura and ayah apply only when the arguments lack highlight
            // keys; newInstance always puts them.
            highlightSura = args.getInt("highlightSura", defaultSura);
            highlightAyah = args.getInt("highlightAyah", defaultAyah);
            if (highlightAyah < 1) {
                highlightAyah = 1;
            }
            pageMarkType = args.getInt("EXTRA_PAGE_MARK_TYPE");

            ((HomeActivity) getActivity())
                    .updateDrawerSelection(pageMarkType == 5 ? MainMenu.MARKS_INDEX
                            : MainMenu.FREE_READS_INDEX);
        }
        // Built here and released in onDestroy; getPageLoader hands it to the pages.
        pageLoader = new PageImageLoader(getActivity());

        lastUpdateTime = System.currentTimeMillis();

        // The adapter is fixed to the layout and view mode of this moment and to the starting
        // highlight.
        pagerAdapter = new QuranPagerAdapter(getChildFragmentManager(),
                this, dualPages, AppSettings.isPageViewMode(), highlightSura, highlightAyah);
        quranPager.setAdapter(pagerAdapter);

        mofasirList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTranslationDialog();
            }
        });

        // From Jelly Bean the system UI listener is installed and the audio bar starts hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setupSystemUiListener();
            audioStatusBar.setVisibility(View.GONE);
        }

        playersNameAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The reciter label acts as a toggle for its picker, as the translation label
                // does.
                if (readerDialog != null && readerDialog.isShowing() && isVisible()) {
                    readerDialog.dismiss();
                } else {
                    setPlayerMode(4);
                    readerDialog = new ReciterDialog(getActivity(), R.array.quran_readers_name
                            ,
                            playerFooter.getHeight(), settings.getDefaultReciter());
                    readerDialog.setOnSelectListener(new ReciterDialog.ReciterSelectListener() {

                        @Override
                        public void onItemSelected(int position) {
                            setPlayerMode(1);
                            // A new reciter is saved, relabelled and any audio is stopped, so the
                            // next play uses the new voice.
                            settings.setDefaultReciter(position);
                            playersNameAudio
                                    .setText(getActivity().getResources()
                                            .getStringArray(
                                                    R.array.quran_readers_name)[position]);
                            onStopPressed();
                        }
                    });

                    readerDialog.setCanceledOnTouchOutside(true);
                    readerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            setPlayerMode(1);
                            readerDialog = null;
                        }
                    });
                    readerDialog.show();
                }
            }
        });
        refreshAudioControls(true);
        if (dualPages) {
            // Dual items are halved page indices: page 10 is item 594 and dual item 297, which
            // getPageIndex maps back to page 10.
            quranPager.setCurrentItem(savedPageNumber / 2);
        } else {
            quranPager.setCurrentItem(savedPageNumber);
        }

        int page = 0;
        // Page view mode takes its page from the highlight, ayah mode from the item just selected.
        if (AppSettings.isPageViewMode()) {
            page = PageLookup.getPageForSuraAyah(highlightSura, highlightAyah);
        } else {
            page = getPageIndex(dualPages ? savedPageNumber / 2 : savedPageNumber);
        }

        updateActionBar(page, highlightSura, highlightAyah);

        setProgressVisible(false);

        pendingConnect = true;
        // After a layout change the adapter is reset on the next pass. Dual rounds an odd page up
        // and halves it; single turns an even page into the odd page before it. Page 10 gives dual
        // item 297 or single item 595 (page 9).
        if (dualPagesChanged) {
            final int finalPageNumber = page;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pagerAdapter.notifyDataSetChanged();
                    int pageNumber = finalPageNumber;
                    int idx = dualPages ? 302 - (pageNumber % 2 != 0 ? pageNumber + 1 : pageNumber) / 2
                            : 604 - (pageNumber % 2 == 0 ? pageNumber - 1 : pageNumber);
                    quranPager.setCurrentItem(idx);
                }
            });
        }

        // The observer is removed in onDestroy.
        activity.getContentResolver().registerContentObserver(Settings.System.getUriFor(
                Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
    }

    @Override
    public void onClick(View v) {
        // Only the play button is handled here; other views set their own listeners.
        if (v.getId() != R.id.btn_play_audio) {
            return;
        }
        // Both play and pause need a connection; offline a tap only shows a toast.
        if (ConnectivityHelper.getConnectionState(activity) == ConnectivityHelper.STATE_CONNECTED) {
            int tag = (Integer) playAudioButton.getTag();
            if (tag == R.mipmap.pause) {
                setPlayerMode(3);
                onPlayPressed();
            } else if (tag == R.mipmap.play) {
                onPausePressed();
            }
        } else {
            Toast.makeText(activity, getString(R.string.download_error_network),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated on every call, even when the reader is being reopened.
        View mainView = inflater.inflate(R.layout.activity_quran_by_page,
                container, false);
        // A later call reopens the reader at the highlight and skips setting activity and settings
        // again.
        if (!firstCreate) {
            openKhatmahReader(khatmah, highlightSura, highlightAyah, PageLookup.getPageForSuraAyah(highlightSura, highlightAyah));
            return mainView;
        }
        activity = (HomeActivity) getActivity();
        settings = AppSettings.getInstance();
        firstCreate = false;
        // outsidePager is set back to true in onDestroy.
        settings.setOutsidePager(false);
        return mainView;
    }

    @Override
    public void onDestroy() {
        Logger.d("onDestroy()");
        // A khatmah read counts as full when the page advanced at least the pages-per-time
        // setting. Last page 20, current 25 and setting 5 add one to the read count; 23 would add
        // one to the not-read count. The current page then becomes the last page.
        if (readKhatmah) {
            int lastPage = settings.getLastPage();
            float readingThreshold = settings.getKhatmahPagesCountPerTime();
            int currentPage = getCurrentPageNumber();
            if ((currentPage - lastPage) >= readingThreshold) {
                int fullReadCount = settings.getKhatmahReadCount();
                settings.setKhatmahReadCount(fullReadCount + 1);

            } else {
                int partialyReadCount = settings.getKhatmahNotReadCount();
                settings.setKhatmahNotReadCount(partialyReadCount + 1);

            }

            settings.setLastPage(currentPage);
        }

        // Ends the analytics session started in onStart.
        FlurryAgent.onEndSession(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            clearUiVisibilityListener();
        }

        activity.getContentResolver().unregisterContentObserver(rotationObserver);

        if (marksManager != null) {
            marksManager.close();
        }

        // Each database handle is closed when it was opened.
        if (primaryDatabase != null) {
            primaryDatabase.close();
        }
        if (halfPageDatabase != null) {
            halfPageDatabase.close();
        }

        if (pageLoader != null) {
            pageLoader.release();
            pageLoader = null;
        }

        // The footer and action bar are shown again for whatever screen comes next.
        setPlayerFooterVisible(true);
        setActionBarVisible(true);
        settings.setOutsidePager(true);
        if (marksLoader != null && !marksLoader.isCancelled()) {
            marksLoader.cancel(true);
        }
        // Reverses the fullscreen flags set in onResume.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        quranPager.removeAllViews();
        // Only messages 1 and 2 are removed; posted runnables stay queued.
        handler.removeMessages(1);
        handler.removeMessages(2);
        // A visible tafsir panel is emptied and hidden.
        if (tafsirLayout != null && tafsirLayout.getVisibility() == View.VISIBLE) {
            tafsirLayout.removeAllViews();
            tafsirLayout.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            Intent intent = new Intent(getActivity().getApplicationContext(),
                    SearchParentFragment.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Page view mode takes the page from the highlight; ayah mode from the selected item.
     */
    @Override
    public void onPageSelected(int position) {

        boolean outsideWird = false;
        int page = 0;
        if (AppSettings.isPageViewMode()) {
            page = PageLookup.getPageForSuraAyah(highlightSura, highlightAyah);
        } else {
            page = getPageIndex(position);
        }
        // Before the wird's first page the pager moves to item position - 1, one page later since
        // items run backwards. Past its last page the wird done dialog shows and the pager moves
        // to position + 1, one page earlier. Page 604 counts as past when the wird ends on or
        // before it.
        if (khatmah != null && khatmah.getCurrentWird() != null) {
            if (khatmah.getCurrentWird().getFirstPage() > page) {
                outsideWird = true;
                quranPager.setCurrentItem(position - 1 < 0 ? 0 : position - 1);
            } else if (khatmah.getCurrentWird().getLastPage() < page || page == 604 && khatmah.getCurrentWird().getLastPage() <= page) {

                outsideWird = true;
                showWirdDoneDialog(highlightSura, highlightAyah);
                quranPager
                        .setCurrentItem(position + 1 > 604 ? 604 : position + 1);
            }
            // A page outside the wird gets no marks, alerts or tafsir refresh.
            if (outsideWird)
                return;
        }

        // The page's action bar update is queued through the handler.
        requestPageMark(highlightSura, highlightAyah, page);
        if (settings.isDisplayMarkerPopup()) {
            lastUpdateTime = PaintDrawableFactory.updateHizbAlert(hizbAlertButton,
                    getActivity(), page, lastUpdateTime);
            // In dual mode the alert is also checked for the other page of the pair, page - 1.
            if(dualPages) {
                lastUpdateTime = PaintDrawableFactory.updateHizbAlert(hizbAlertButton,
                        getActivity(), page - 1,
                        lastUpdateTime);
            }
        } else {
            hizbAlertButton.setVisibility(View.GONE);
        }


        // Marks are loaded only for pages not yet cached; in dual mode both pages are loaded only
        // when the other page is missing too.
        if (pageMarkCache.get(page) == null) {
            marksLoader = new PageMarksLoader();
            if (dualPages) {
                if (pageMarkCache.get(page - 1) == null) {
                    marksLoader.execute(new Integer[]{page - 1, page});
                }
            } else {
                marksLoader.execute(new Integer[]{page});
            }
        }
        // Queued on the UI thread so the tafsir refresh runs after this callback returns.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshTafsir();
            }
        });
        // A visible hizb alert hides itself after 1000 ms.
        if (hizbAlertButton.getVisibility() == View.VISIBLE)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hizbAlertButton.setVisibility(View.GONE);

                }
            }, 1000);
    }

    @Override
    public void onPause() {
        // An open extra data dialog is dropped on pause.
        if (extraDataDialog != null) {
            extraDataDialog.dismiss();
            extraDataDialog = null;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                audioUpdateReceiver);
        if (audioDownloadReceiver != null) {
            // Listeners are detached before unregistering, and the fields cleared, so onResume
            // registers fresh receivers.
            audioDownloadReceiver.setListener(null);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                    audioDownloadReceiver);
            audioDownloadReceiver = null;
        }

        if (tafsirDownloadReceiver != null) {
            tafsirDownloadReceiver.setListener(null);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                    tafsirDownloadReceiver);
            tafsirDownloadReceiver = null;
        }

        // The reading position is saved on every pause.
        saveReadingPosition();

        super.onPause();
    }

    @Override
    public void onResume() {
        if (pagerAdapter != null) {
            // Listeners are reattached on every resume.
            pagerAdapter.setPageListener(this);
        }
        updatePagerMode();
        refreshTafsir();
        quranPager.setOnPageChangeListener(this);

        // The bar starts idle; a status broadcast from the service sets the real state.
        audioStatusBar.setState(1);

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(audioUpdateReceiver,
                        new IntentFilter("com.talnerio.islamhouse.quran.audio.AudioUpdate"));

        registerAudioDownloadReceiver();
        registerTafsirDownloadReceiver();

        // CONNECT is sent once per onActivityCreated, on the first resume after it.
        if (pendingConnect) {
            Intent intent = new Intent(getActivity(), AudioService.class);
            intent.setAction("com.talnerio.islamhouse.quran.action.CONNECT");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(intent);
            } else {
                getActivity().startService(intent);
            }
            pendingConnect = false;
        }

        // Re-applies the highlight 100 ms later so the pages show it again.
        refreshHighlight();

        // Fullscreen is set on every resume and undone in onDestroy.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (pendingDownloadRequest != null) {
            outState.putSerializable("LAST_AUDIO_DL_REQUEST", pendingDownloadRequest);
        }
        // Stored as a page number: item 594 gives page 10, and a dual item gives its even page.
        // LAST_READ_PAGE and extra_page_index hold the same value, which onActivityCreated turns
        // back into an item.
        int pageNumber = 604 - quranPager.getCurrentItem();
        if (dualPages) {
            pageNumber = (302 - quranPager.getCurrentItem()) * 2;
        }

        outState.putSerializable("LAST_READ_PAGE", pageNumber);
        outState.putBoolean("LAST_ACTIONBAR_STATE", actionBarVisible);
        outState.putBoolean("wasDualPages", dualPages);
        outState.putInt("extra_page_index", pageNumber);
        outState.putInt("highlightSura", highlightSura);
        outState.putInt("highlightAyah", highlightAyah);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the analytics session that onDestroy ends.
        FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void applyToolbarOverlay() {
        // The activity places its toolbar over this screen.
        activity.setToolbarOverlay(true);
    }

    public void downloadRequiredFiles() {

        // The footer goes to the download layout first.
        setPlayerMode(5);
        boolean isDownloading = true;
        int broker;
        // From idle the bar shows progress and broker 2 is used; otherwise broker 4 is used and a
        // toast tells the user instead.
        if (audioStatusBar.getCurrentMode() == 1) {
            audioStatusBar.setState(2);
            if (actionBarVisible)
                updateControlsVisibility();
            broker = 2;
        } else {
            broker = 4;
        }
        final ReaderSettings settings = ReaderSettings.load(getActivity());

        if (!FileUtils.isHighlightDatabaseAvailable(getActivity())) {
            String url = FileUtils.getHighlightDatabaseUrl();
            // In the dual layout the half-page database URL replaces the highlighting database
            // URL, with the same target path.
            if (LocalizedText.isDualPageLayout(getActivity(), settings)) {
                url = FileUtils.getDatabaseUrl(settings
                        .getHalfPageDatabaseName());
            }
            String targetPath = FileUtils.getHighlightDatabasePath(getActivity());

            String notiMessage = getString(R.string.highlighting_database);

            Intent intent = DownloadUtils.createDownloadIntent(getActivity(), url, targetPath, notiMessage,
                    "AUDIO_DOWNLOAD_KEY", broker);
            getActivity().startService(intent);
        } else {
            isDownloading = false;
        }
        // The search database goes to the same directory under the name quran.ar.db. Its
        // notification reads search_data only when the highlight download was also started.
        if (!FileUtils.isSearchDatabaseAvailable(getActivity())) {
            String url = FileUtils.getSearchDatabaseUrl();

            String notiMessage = getString(R.string.highlighting_database);
            if (isDownloading) {
                notiMessage = getString(R.string.search_data);
            }
            Intent intent = DownloadUtils.createDownloadIntent(getActivity(), url, FileUtils.getHighlightDatabasePath(getActivity()), notiMessage,
                    "AUDIO_DOWNLOAD_KEY", broker);
            intent.putExtra("outputFileName", "quran.ar.db");
            getActivity().startService(intent);
        }
        if (broker != 2) {
            Toast.makeText(getActivity(), R.string.downloading_title, Toast.LENGTH_SHORT).show();
        }
    }

    protected int getCurrentPageNumber() {
        // Page view mode reads the page from the highlight, ayah mode from the current pager item.
        if (AppSettings.isPageViewMode()) {
            return PageLookup.getPageForSuraAyah(highlightSura, highlightAyah);
        } else {
            return getPageIndex(quranPager.getCurrentItem());
        }
    }

    public int getWirdStartPage() {
        // Needs a khatmah with a current wird; there is no null check.
        return khatmah.getCurrentWird().getFirstPage();
    }

    @Override
    public void showProgress() {
        try {
            // The dialog is created once and shown only while the fragment is visible; failures
            // are only printed.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(getActivity());
            if (!progressDialog.isShowing() && isVisible()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getLastReadPage() {
        int savedPageNumber = settings.getLastPage();

        // A stored -1 means nothing was read yet and becomes page 1.
        if (savedPageNumber == -1) {
            savedPageNumber = 1;
        }
        return savedPageNumber;
    }

    public int getWirdEndPage() {
        // Needs a khatmah with a current wird, as getWirdStartPage does.
        return khatmah.getCurrentWird().getLastPage();
    }

    public PageImageLoader getPageLoader() {
        return pageLoader;
    }

    public void showGotoDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.go_to_layout, null);

        final EditText ayahInput = dialogView.findViewById(R.id.input_Edittext);

        final Button okButton = dialogView.findViewById(R.id.okButon);
        final Button cancelButton = dialogView.findViewById(R.id.cancelButton);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                try {
                    // The typed number is an ayah of the current highlighted sura. A non-number,
                    // or any exception from the checks, shows the check toast.
                    int ayah = Integer.parseInt(ayahInput.getText().toString());
                    // canOpenPage rejects ayahs past the wird and may show the wird done dialog,
                    // whose OK also closes this one; isPageAvailable rejects ayahs before the
                    // wird.
                    if (canOpenPage(highlightSura, ayah) && isPageAvailable(highlightSura, ayah)) {
                        gotoDialog.dismiss();
                        openKhatmahReader(khatmah, highlightSura, ayah, PageLookup.getPageForSuraAyah(highlightSura, ayah));

                    }
                } catch (Exception e) {
                    Toast.makeText(activity, R.string.checkpageEntered, Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                gotoDialog.dismiss();

            }
        });

        // Stored in the field so the buttons and the wird done dialog can dismiss it.
        gotoDialog = dialogBuilder.create();

        try {
            gotoDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void refreshHighlight() {
        // Needs a known sura and ayah; the fields are read again when the runnable fires 100 ms
        // later.
        if (highlightSura > 0 && highlightAyah > 0) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    highlightPosition(highlightSura, highlightAyah, false);
                }
            }, 100);
        }
    }

    public boolean isSkipRefresh() {
        return skipRefresh;
    }

    public boolean isPlayerRunning() {
        if (audioStatusBar != null) {
            int mode = audioStatusBar.getCurrentMode();
            // Only bar states 3, 4 and 6, or any other value outside 0, 1, 2, 5 and -1, count as a
            // running player.
            return mode != 1 && mode != 0
                    && mode != -1 && mode != 2
                    && mode != 5;
        }
        return false;
    }


    class PageMarksLoader extends AsyncLoader<Integer, Void, SparseBooleanArray> {

        @Override
        protected SparseBooleanArray doInBackground(Integer... params) {
            // Each page's marked flag is read from the marks manager off the main thread.
            if (params == null) {
                return null;
            }
            SparseBooleanArray pageMarks = new SparseBooleanArray();

            for (Integer page : params) {
                boolean marked = marksManager.isPageMarked(page.intValue());
                pageMarks.put(page, marked);
            }
            return pageMarks;
        }

        @Override
        protected void onPostExecute(SparseBooleanArray pageMarks) {
            // Results go into the cache on the main thread, then the options menu is rebuilt so it
            // can reflect the marks.
            if (pageMarks != null) {
                int size = pageMarks.size();
                for (int i = 0; i < size; i++) {
                    int pageId = pageMarks.keyAt(i);
                    boolean marked = pageMarks.get(pageId);
                    pageMarkCache.put(pageId, marked);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        getActivity().invalidateOptionsMenu();
                    } catch (Exception e) {
                        // the fragment may already be detached
                    }
                }
            }
        }

    }


}
