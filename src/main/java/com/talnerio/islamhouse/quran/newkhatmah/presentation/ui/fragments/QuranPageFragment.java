/*
 * Shows one Quran page as an image inside a vertical scroller and lets the reader pick an ayah on
 * it. onCreateView reads the page number, builds the views, applies the theme and installs the
 * touch handler; onActivityCreated then asks the host PagerFragment's page loader for the image
 * and starts a task for the page bounds. Ayah coordinates are loaded lazily by HighlightTask, on
 * the first long press or the first onAyahChanged call, and kept in coordinateData for later hit
 * tests and highlights. The PagerFragment's skip-refresh flag is raised while a long press is
 * handled and lowered again when it finishes. Night mode, borders and backgrounds come from
 * AppSettings through applyTheme.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.model.PageCoordinate;
import com.talnerio.islamhouse.quran.reader.pager.PageSelectionListener;
import com.talnerio.islamhouse.quran.reader.pager.PaintDrawableFactory;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.ContentNavigator;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.ui.util.HighlightRectsLoadTask;
import com.talnerio.islamhouse.quran.ui.util.HitTester;
import com.talnerio.islamhouse.quran.ui.util.KhatmahDialogManager;
import com.talnerio.islamhouse.quran.ui.util.PageMarksLoadTask;
import com.talnerio.islamhouse.quran.ui.widgets.HighlightingImageView;
import com.talnerio.islamhouse.quran.util.FileUtils;
import com.talnerio.islamhouse.quran.util.ReaderSettings;

import java.util.List;
import java.util.Map;

public class QuranPageFragment extends Fragment implements PageSelectionListener, PagerFragment.Refreshable {
    private HighlightingImageView pageImage;
    private ImageView leftBorder;
    private ImageView rightBorder;
    private View rootView;
    /**
     * Ayah coordinates for this page; null until a HighlightTask delivers them, which decides
     * whether later touches and ayah changes must start a load first.
     */
    private Map<String, List<PageCoordinate>> coordinateData;
    /**
     * The running coordinate load, if any; cleared when it finishes and cancelled in
     * onDestroyView.
     */
    private AsyncTask loadTask;
    private PaintDrawable evenPageBackground;
    private PaintDrawable oddPageBackground = null;

    private KhatmahDialogManager ayahActionHelper;
    private ScrollView scroller;
    private int pageNumber;
    /**
     * Set in onCreateView so the first onResume after creating the view skips the theme, which
     * onCreateView has just applied.
     */
    private boolean skipNextRefresh;
    private boolean highlightOnLoad;
    private FragmentActivity hostActivity;
    private ProgressBar progressBar;
    private Resources resources;

    /**
     * Only the page number is stored in the arguments, so it survives the system recreating the
     * fragment.
     */
    public static QuranPageFragment newInstance(QuranSuraFragment.AyahChangeListener listener, int pageNumber) {
        QuranPageFragment fragment = new QuranPageFragment();
        Bundle extras = new Bundle();
        extras.putInt("pageNumber", pageNumber);
        fragment.setArguments(extras);
        return fragment;
    }


    /**
     * Finds the ayah under the touch, highlights it with haptic feedback, opens the ayah dialogs
     * for it and, when hosted by HomeActivity, moves that activity to the ayah; a touch on no ayah
     * does nothing.
     */
    private void highlightAyahAt(final MotionEvent event) {
        Ayah ayah = HitTester.hitTest(coordinateData, pageImage, event.getX(), event.getY());
        if (ayah != null) {
            pageImage.highlightAyah(ayah.getSura(), ayah.getAyah());
            pageImage.invalidate();
            pageImage.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

            // The dialog manager is made on first use and needs an attached activity; without one
            // the dialogs are skipped but the highlight stays.
            if (ayahActionHelper == null) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ayahActionHelper = new KhatmahDialogManager((AppCompatActivity) activity);
                }
            }
            if (ayahActionHelper != null) {
                ayahActionHelper.start(this, ayah.getSura(), ayah.getAyah(), pageNumber);
            }
            if (getActivity() != null) {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).goToPage(ayah.getSura(), ayah.getAyah());
                }
            }
        }
    }

    /**
     * Does nothing once cleanupPage has dropped the image; without a scroller or highlight bounds
     * it only highlights.
     */
    private void highlightAndScroll(int sura, int ayah) {
        if (pageImage == null) {
            return;
        }
        pageImage.highlightAyah(sura, ayah);
        if (scroller != null) {
            PageCoordinate ayahBounds = pageImage.getYBoundsForCurrentHighlight();
            if (ayahBounds != null) {
                int screenHeight = ReaderSettings.getInstance().getViewportHeight();
                int y = ayahBounds.getTop();

                // Leaves a margin of 5% of the viewport above the ayah, e.g. top 1200 and viewport
                // 2000 scroll to 1200 - 100 = 1100.
                scroller.smoothScrollTo(scroller.getScrollX(), y - (int) (screenHeight * 0.05d));
            }
        }
        pageImage.invalidate();
    }

    /**
     * Loads the page's ayah coordinates in the background and then finishes whichever action asked
     * for them, a long press or an ayah change.
     */
    private class HighlightTask extends PageMarksLoadTask {
        private float touchX;
        private float touchY;

        /**
         * Keeps the touch position now so it can be put back on the event before the hit test runs
         * after the load.
         */
        public HighlightTask(Context context, MotionEvent event) {
            super(context, event, ReaderSettings.getInstance().getDataSource(), QuranPageFragment.this.pageNumber);
            touchX = touchEvent.getX();
            touchY = touchEvent.getY();
        }

        public HighlightTask(Context context, int sura, int ayah) {
            super(context, ReaderSettings.getInstance().getDataSource(), sura, ayah);
        }

        @Override
        protected void onPostExecute(List<Map<String, List<PageCoordinate>>> result) {
            // Only the first map of the result is used; an empty or null result leaves the
            // coordinates as they were and the hit test then runs on them.
            if (result != null && result.size() > 0) {
                coordinateData = result.get(0);
                if (pageImage != null) {
                    pageImage.setCoordinateData(coordinateData);
                }
            }
            if (rangeMode) {
                highlightAndScroll(startIndex, endIndex);
            } else {
                touchEvent.setLocation(touchX, touchY);
                highlightAyahAt(touchEvent);
            }
            // Clearing the task lets a later onAyahChanged start a new load, and lowering the
            // pager's skip-refresh flag ends the long-press state raised by the touch handler.
            loadTask = null;
            Fragment fragment = hostActivity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
            if (fragment instanceof PagerFragment) {
                ((PagerFragment) fragment).setSkipRefresh(false);
            }
        }
    }

    /**
     * Loads the page's bounding rectangle; the result is applied only when exactly one rectangle
     * comes back and the image still exists.
     */
    private class PageBoundsTask extends HighlightRectsLoadTask {
        public PageBoundsTask(Context context) {
            super(context, ReaderSettings.getInstance().getDataSource());
        }

        @Override
        protected void onPostExecute(Rect[] result) {
            if ((result != null) && (result.length == 1) && (pageImage != null)) {
                pageImage.setPageBounds(result[0]);
                if (highlightOnLoad) {
                    pageImage.highlightPage(pageNumber, true);
                }
            }
        }
    }


    /**
     * Calling this again re-reads the settings, so onResume uses it to pick up theme changes; the
     * whole theme is skipped when the fragment is detached or its views are gone.
     */
    private void applyTheme() {
        ((HomeActivity) getActivity()).hideProgress();
        AppSettings settings = AppSettings.getInstance();
        if (getActivity() != null && resources != null && rootView != null && isAdded()) {
            boolean nightMode;
            int nightModeTextBrightness = 255;
            int leftBorderDrawableId;
            int rightBorderDrawableId;
            int singleBorderDrawableId;
            // Backgrounds are layered in order: the gradient matching the page parity, then the
            // plain page color when the new background is off, then black in night mode, each
            // replacing the one before.
            rootView.setBackgroundDrawable(pageNumber % 2 == 0 ? evenPageBackground : oddPageBackground);
            if (!settings.isUseNewBackground()) {
                rootView.setBackgroundColor(resources.getColor(R.color.page_background));
            }
            if (settings.isNightMode()) {
                rightBorderDrawableId = R.drawable.night_right_border;
                singleBorderDrawableId = R.drawable.light_line;
                leftBorderDrawableId = R.drawable.night_left_border;
                nightModeTextBrightness = settings.getNightModeTextBrightness();

                nightMode = true;
                rootView.setBackgroundColor(Color.BLACK);
            } else {
                leftBorderDrawableId = R.drawable.border_left;
                singleBorderDrawableId = R.drawable.dark_line;
                rightBorderDrawableId = R.drawable.border_right;
                nightMode = false;
            }
            // Even pages hide the right border and show the left one; odd pages show both, with a
            // single line on the left.
            if (pageNumber % 2 == 0) {
                rightBorder.setVisibility(View.GONE);
                leftBorder.setBackgroundResource(leftBorderDrawableId);
            } else {
                rightBorder.setVisibility(View.VISIBLE);
                rightBorder.setBackgroundResource(rightBorderDrawableId);
                leftBorder.setBackgroundResource(singleBorderDrawableId);
            }

            // The brightness is passed only in night mode; outside it the setting keeps its
            // default of 255 and is not used.
            if (nightMode) {
                pageImage.setNightModeTextBrightness(nightModeTextBrightness);
            }
            pageImage.setNightMode(nightMode);
            if (nightMode) {
                ((ImageView) rootView.findViewById(R.id.img_background)).setImageDrawable(new ColorDrawable(Color.parseColor("#DD000000")));
            } else {
                ((ImageView) rootView.findViewById(R.id.img_background)).setImageResource(R.drawable.bg_base_activity);
            }

            ContentNavigator contentNavigator = ContentNavigator.createFor((FragmentActivity) getContext());
            contentNavigator.showControlsIfNeeded();
        }
    }

    /**
     * Without coordinates this loads them first and the HighlightTask highlights when done; a
     * running task is cancelled only when it is not a PageMarksLoadTask, so a pending coordinate
     * load is left to finish and this ayah is not queued.
     */
    @Override
    public void onAyahChanged(int sura, int ayah) {
        if (coordinateData == null) {
            if ((loadTask != null) && !(loadTask instanceof PageMarksLoadTask)) {
                loadTask.cancel(true);
                loadTask = null;
            }
            if (loadTask == null) {
                loadTask = new HighlightTask(getActivity(), sura, ayah).execute(pageNumber);
            }
        } else {
            highlightAndScroll(sura, ayah);
        }
    }

    @Override
    public void onPageUnselected() {
        pageImage.clearHighlight();
    }

    @Override
    public void refresh() {
    }

    /**
     * Releases the page image and dialogs; after this highlightAndScroll returns early because the
     * image reference is null.
     */
    public void cleanupPage() {
        if (pageImage != null) {
            pageImage.setImageDrawable(null);
            pageImage = null;
        }
        if (ayahActionHelper != null) {
            ayahActionHelper.dismissAll();
            ayahActionHelper = null;
        }
    }

    /**
     * Works only when the content fragment is a PagerFragment, whose page loader fills pageImage;
     * the bounds task runs at the same time.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment fragment = hostActivity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        if (fragment instanceof PagerFragment) {
            ((PagerFragment) fragment).getPageLoader().loadPage(ReaderSettings.getInstance().getDataSource(), pageNumber, pageImage);
            new PageBoundsTask(fragment.getActivity()).execute(pageNumber);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // A missing argument bundle gives page -1 here, though the view tag below reads the
        // arguments directly.
        pageNumber = args != null ? args.getInt("pageNumber") : -1;
        int pageWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The two gradients run in opposite directions across the screen width, one for even pages
        // and one for odd pages.
        evenPageBackground = PaintDrawableFactory.createGradient(pageWidth, 0);
        oddPageBackground = PaintDrawableFactory.createGradient(0, pageWidth);

        setHasOptionsMenu(true);
        AppSettings settings = AppSettings.getInstance();
        hostActivity = getActivity();

        View fragmentView = inflater.inflate(R.layout.fragment_quran_page, container, false);
        fragmentView.setTag("tag" + getArguments().getInt("pageNumber"));
        resources = getResources();
        leftBorder = fragmentView.findViewById(R.id.left_border);
        rightBorder = fragmentView.findViewById(R.id.right_border);
        pageImage = fragmentView.findViewById(R.id.page_image);
        progressBar = fragmentView.findViewById(R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        scroller = fragmentView.findViewById(R.id.page_scroller);
        rootView = fragmentView;
        applyTheme();
        // A release within 300 ms of the press toggles the pager controls; a longer one, unless
        // the pager is already skipping refreshes, starts ayah selection.
        pageImage.setOnTouchListener(new View.OnTouchListener() {
            // time of the last ACTION_DOWN, 0 after a long press was handled
            long downTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        Fragment contentFragment = hostActivity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
                        if (contentFragment instanceof PagerFragment) {
                            PagerFragment pagerFragment = (PagerFragment) contentFragment;
                            // A zero downTime also counts as a short tap, so after a long press
                            // resets it, a release without a fresh press cannot start another
                            // selection.
                            if ((System.currentTimeMillis() - downTime <= 300) || downTime == 0) {
                                // short tap
                                if (pagerFragment != null) {
                                    pagerFragment.updateControlsVisibility();
                                }
                            } else if (!pagerFragment.isSkipRefresh()) {
                                downTime = 0;
                                // Raised here and lowered when the selection completes, either
                                // right after a direct hit test or in HighlightTask's
                                // onPostExecute.
                                pagerFragment.setSkipRefresh(true);
                                // Without ready storage or permission the pager shows its extra
                                // data dialog and the skip-refresh flag stays raised.
                                if (!FileUtils.isStorageReady(getActivity()) ||
                                        !FileUtils.hasStoragePermission(getActivity())) {
                                    if (pagerFragment != null) {
                                        pagerFragment.showExtraDataDialog();
                                    }
                                } else {


                                    // First long press on a page loads the coordinates and
                                    // hit-tests afterwards; later ones hit-test at once.
                                    if (coordinateData == null) {
                                        loadTask = new HighlightTask(getActivity(), event).execute(pageNumber);
                                    } else {
                                        highlightAyahAt(event);
                                        pagerFragment.setSkipRefresh(false);
                                    }
                                }
                            }
                        }
                        break;
                }
                // Every touch is consumed, so the image never passes touches on to other
                // listeners.
                return true;
            }
        });
        pageImage.setClickable(true);
        pageImage.setLongClickable(true);

        highlightOnLoad = settings.isHighlightOnLoad();
        // Reapplies coordinates kept from an earlier view of this fragment instance to the new
        // image.
        if (coordinateData != null) {
            pageImage.setCoordinateData(coordinateData);
        }
        skipNextRefresh = true;

        return fragmentView;
    }


    @Override
    public void onDestroyView() {
        if (ayahActionHelper != null) {
            ayahActionHelper.dismissAll();
            ayahActionHelper = null;
        }

        // Cancelling the load keeps its onPostExecute from touching views that are being
        // destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped once right after onCreateView; every later resume reapplies the theme.
        if (!skipNextRefresh) {
            applyTheme();
        }
        skipNextRefresh = false;
    }
}
