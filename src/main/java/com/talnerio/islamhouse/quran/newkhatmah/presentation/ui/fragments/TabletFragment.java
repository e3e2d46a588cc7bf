/*
 * Shows two facing Quran pages side by side, either as page images (mode 1) or as translation text
 * (mode 2), with the right half holding page pageNumber - 1 and the left half page pageNumber.
 * onCreateView reads the arguments, binds the views and, in image mode, attaches one gesture
 * detector per half; onActivityCreated then starts loading images or translations, plus the
 * page-bounds task. Ayah coordinates are loaded lazily by CoordinateLoadTask on the first long
 * press or ayah change, cached in coordinateData, and then used for hit testing. A long press on
 * an ayah highlights it and opens a KhatmahDialogManager, which is created on first use and
 * dismissed when the view is destroyed or the pages are released.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.model.PageCoordinate;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.reader.pager.PageImageLoader;
import com.talnerio.islamhouse.quran.reader.pager.PageSelectionListener;
import com.talnerio.islamhouse.quran.reader.pager.PaintDrawableFactory;
import com.talnerio.islamhouse.quran.ui.util.HighlightRectsLoadTask;
import com.talnerio.islamhouse.quran.ui.util.HitTester;
import com.talnerio.islamhouse.quran.ui.util.KhatmahDialogManager;
import com.talnerio.islamhouse.quran.ui.util.PageMarksLoadTask;
import com.talnerio.islamhouse.quran.ui.util.TranslationLoader;
import com.talnerio.islamhouse.quran.ui.widgets.HighlightingImageView;
import com.talnerio.islamhouse.quran.ui.widgets.TranslationView;
import com.talnerio.islamhouse.quran.util.FileUtils;
import com.talnerio.islamhouse.quran.util.ReaderSettings;

import java.util.List;
import java.util.Map;

/**
 * Implements PageSelectionListener so the surrounding pager can push ayah changes and page
 * unselection into this two-page view.
 */
public class TabletFragment extends Fragment implements PageSelectionListener {
    /**
     * Number of the left page; the right page is always pageNumber - 1. It is -1 when the fragment
     * has no arguments.
     */
    private int pageNumber;
    // 1: page images, 2: translation
    private int mode;

    private View contentView;

    private View leftPageArea;
    private View rightPageArea;
    private ImageView leftBorder;
    private ImageView rightBorder;
    private ImageView dividerLine;
    /**
     * Gradients built in onCreateView from half the display width; applyNightMode uses them only
     * when the new-background setting is on.
     */
    private PaintDrawable leftBackground;
    private PaintDrawable rightBackground = null;

    private HighlightingImageView rightPageImage = null;
    private TranslationView rightTranslation = null;
    private HighlightingImageView leftPageImage;
    private TranslationView leftTranslation;

    // skips the refresh on the first resume after the view is created
    private boolean skipResumeRefresh;

    /**
     * Stays null until CoordinateLoadTask delivers exactly two maps; index 0 is the right page and
     * index 1 the left page, matching the order in which both pages are passed to execute.
     */
    private List<Map<String, List<PageCoordinate>>> coordinateData;

    /**
     * Page of the last image-mode highlight, so highlightAt clears the other half only when the
     * previous highlight sat there; reset to 0 in onCreateView.
     */
    private int lastPage;

    /**
     * Read once per view in onCreateView; when true, PageBoundsTask highlights both whole pages as
     * soon as their bounds arrive.
     */
    private boolean highlightOnLoad;

    private Resources resources;

    /**
     * Created on the first ayah hit and dropped in releasePages and onDestroyView.
     */
    private KhatmahDialogManager touchHandler;

    /**
     * Returns null before coordinates are loaded. Picks the map and image by side: with pageNumber
     * 10, page 9 uses map 0 and the right image, page 10 uses map 1 and the left image; a
     * one-entry list always uses map 0.
     */
    private Ayah hitTest(int page, float x, float y) {
        if (coordinateData == null) {
            return null;
        }

        // the first entry holds the right-hand page
        Map<String, List<PageCoordinate>> coords;
        if (coordinateData.size() == 1 ||
                page == (pageNumber - 1)) {
            coords = coordinateData.get(0);
        } else {
            coords = coordinateData.get(1);
        }

        return HitTester.hitTest(coords,
                page == (pageNumber - 1) ?
                        rightPageImage : leftPageImage,
                x, y);
    }

    /**
     * Hit-tests the touch; a miss does nothing. In image mode the touched half is highlighted with
     * haptic feedback and the other half cleared, then the dialog manager is started for the same
     * sura, ayah and page.
     */
    private void showPageActions(MotionEvent e, int page) {
        final Ayah ayah = hitTest(page, e.getX(), e.getY());
        if (ayah == null) {
            return;
        }

        if (mode == 1) {
            if (page == (pageNumber - 1)) {
                rightPageImage.highlightAyah(ayah.getSura(),
                        ayah.getAyah());
                rightPageImage.invalidate();
                rightPageImage.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                leftPageImage.clearHighlight();
            } else if (page == pageNumber) {
                leftPageImage.highlightAyah(ayah.getSura(),
                        ayah.getAyah());
                leftPageImage.invalidate();
                leftPageImage.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                rightPageImage.clearHighlight();
            }
        }

        // Built lazily because it needs the host activity as an AppCompatActivity; when the
        // fragment is detached no dialog is shown.
        if (touchHandler == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                touchHandler = new KhatmahDialogManager((AppCompatActivity) activity);
            }
        }
        if (touchHandler != null) {
            touchHandler.start(this,
                    ayah.getSura(), ayah.getAyah(),
                    page);
        }
    }

    /**
     * Maps the sura and ayah to a page through PageLookup and highlights the half that shows it.
     * Image mode returns early once releasePages has nulled the images.
     */
    private void highlightAt(int sura, int ayah) {
        int page = PageLookup.getPageForSuraAyah(sura, ayah);
        if (mode == 1) {
            if ((leftPageImage == null) ||
                    (rightPageImage == null)) {
                return;
            }
            if (page == pageNumber - 1) {
                rightPageImage.highlightAyah(sura, ayah);
                rightPageImage.invalidate();
                if (lastPage == pageNumber) {
                    leftPageImage.clearHighlight();
                }
            } else if (page == pageNumber) {
                leftPageImage.highlightAyah(sura, ayah);
                leftPageImage.invalidate();
                if (lastPage == (pageNumber - 1)) {
                    rightPageImage.clearHighlight();
                }
            }
            // Recorded even when the page matches neither half, so the next call only clears a
            // side that really held the highlight.
            lastPage = page;
        } else if (mode == 2) {
            // Translation views are highlighted by a single ayah id; any page other than the right
            // one goes to the left view.
            int ayahId = PageLookup.getAyahId(sura, ayah);
            if ((leftTranslation == null) ||
                    (rightTranslation == null)) {
                return;
            }
            if (page == pageNumber - 1) {
                rightTranslation.highlightAyah(ayahId);
                leftTranslation.clearHighlight();
            } else {
                leftTranslation.highlightAyah(ayahId);
                rightTranslation.clearHighlight();
            }
        }
    }

    /**
     * Packs the page number and mode into the arguments that onCreateView reads; mode falls back
     * to 1 there when the key is missing.
     */
    public static TabletFragment newInstance(int pageNumber, int mode) {
        TabletFragment fragment = new TabletFragment();

        Bundle args = new Bundle();
        args.putInt("pageNumber", pageNumber);
        args.putInt("mode", mode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns without changes when the fragment is detached or its view is not built yet, so it is
     * safe to call from onResume and onCreateView alike.
     */
    private void applyNightMode() {
        AppSettings settings = AppSettings.getInstance();

        if (getActivity() == null ||
                resources == null ||
                contentView == null ||
                !isAdded()) {
            return;
        }

        if (!settings.isUseNewBackground()) {
            int color = resources.getColor(R.color.page_background);
            leftPageArea.setBackgroundColor(color);
            rightPageArea.setBackgroundColor(color);
        } else {
            leftPageArea.setBackgroundDrawable(leftBackground);
            rightPageArea.setBackgroundDrawable(rightBackground);
        }

        boolean night = false;
        int brightness = 255;
        int leftBorderId = R.drawable.border_left;
        int rightBorderId = R.drawable.border_right;
        int lineId = R.drawable.dark_line;

        if (settings.isNightMode()) {
            night = true;

            leftBorderId = R.drawable.night_left_border;
            rightBorderId = R.drawable.night_right_border;
            lineId = R.drawable.light_line;
            brightness = settings.getNightModeTextBrightness();

            // Must come after the background choice above, since the black fill overrides the
            // colour or gradient set there.
            leftPageArea.setBackgroundColor(Color.BLACK);
            rightPageArea.setBackgroundColor(Color.BLACK);
        }

        leftBorder.setBackgroundResource(leftBorderId);
        rightBorder.setBackgroundResource(rightBorderId);
        dividerLine.setImageResource(lineId);

        // Only the page images take the night flag and brightness; translation views are left
        // untouched here.
        if (mode == 1) {
            leftPageImage.setNightMode(night);
            rightPageImage.setNightMode(night);
            if (night) {
                leftPageImage.setNightModeTextBrightness(brightness);
                rightPageImage.setNightModeTextBrightness(brightness);
            }
        }
    }

    /**
     * In image mode without coordinates, loads both pages first; CoordinateLoadTask then stores
     * them and either highlights or opens page actions, depending on its inherited rangeMode flag.
     * Otherwise the ayah is highlighted at once.
     */
    @Override
    public void onAyahChanged(int sura, int ayah) {
        if (mode == 1 &&
                coordinateData == null) {
            new CoordinateLoadTask(getActivity(), sura, ayah)
                    .execute(pageNumber - 1, pageNumber);
        } else {
            highlightAt(sura, ayah);
        }
    }

    /**
     * Clears image highlights only; translation highlights stay until highlightAt moves them.
     */
    @Override
    public void onPageUnselected() {
        if (mode == 1 &&
                leftPageImage != null &&
                rightPageImage != null) {
            leftPageImage.clearHighlight();
            rightPageImage.clearHighlight();
        }
    }

    /**
     * Image references are nulled, so the null checks in highlightAt, onPageUnselected and the load
     * tasks skip these views afterwards.
     */
    public void releasePages() {
        if (leftPageImage != null) {
            leftPageImage.setImageDrawable(null);
            leftPageImage = null;
        }

        if (rightPageImage != null) {
            rightPageImage.setImageDrawable(null);
            rightPageImage = null;
        }
        // Closes any open dialog and drops the manager, so the next hit builds a new one.
        if (touchHandler != null) {
            touchHandler.dismissAll();

            touchHandler = null;
        }
    }

    /**
     * In image mode, loads both half-page images through the pager's shared loader and then
     * fetches their page bounds; in translation mode, starts one TranslationLoader per half.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (mode == 1) {
            Fragment pagerFragment = ((HomeActivity) getActivity())
                    .getSupportFragmentManager()
                    .findFragmentById(R.id.content_fragment);
            if (pagerFragment instanceof PagerFragment) {
                if (HomeActivity.class.isInstance(getActivity())) {
                    PageImageLoader loader =
                            ((PagerFragment) pagerFragment)
                                    .getPageLoader();
                    String widthParameter = ReaderSettings.getInstance().getHalfPageDataSource();
                    loader.loadPage(widthParameter, pageNumber - 1, rightPageImage);
                    loader.loadPage(widthParameter, pageNumber, leftPageImage);
                }

                // Runs only when the pager fragment is found, so no bounds and no load-time
                // highlight otherwise.
                new PageBoundsTask(activity).execute(pageNumber - 1, pageNumber);
            }
        } else if (mode == 2 &&
                activity != null) {
            AppSettings settings = AppSettings.getInstance();
            // The default-mofasir setting indexes the translation_db resource array; an empty
            // entry skips loading entirely.
            String db = getContext().getResources().getStringArray(R.array.translation_db)[settings.getDefaultMofasir()];
            if (!TextUtils.isEmpty(db)) {
                TranslationLoader rightLoader = new TranslationLoader(activity, pageNumber - 1, 0, db,
                        rightTranslation);
                rightLoader.execute();

                TranslationLoader leftLoader = new TranslationLoader(activity, pageNumber, 0, db,
                        leftTranslation);
                leftLoader.execute();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tablet_layout,
                container, false);

        // Page number is needed before the gesture listeners below capture it.
        pageNumber = getArguments() != null ? getArguments().getInt("pageNumber") : -1;

        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Each half gets its own gradient, both sized from half the display width.
        leftBackground = PaintDrawableFactory.createGradient(width / 2, 0);
        rightBackground = PaintDrawableFactory.createGradient(0, width / 2);

        setHasOptionsMenu(true);

        resources = getResources();

        leftPageArea = view.findViewById(R.id.left_page_area);
        rightPageArea = view.findViewById(R.id.right_page_area);
        leftBorder = view.findViewById(R.id.left_border);
        rightBorder = view.findViewById(R.id.right_border);
        dividerLine = view.findViewById(R.id.line);

        leftPageImage = view.findViewById(R.id.left_page_image);
        rightPageImage = view.findViewById(R.id.right_page_image);
        leftTranslation = view.findViewById(R.id.left_page_translation);
        rightTranslation = view.findViewById(R.id.right_page_translation);

        // Mode is read after the views are bound because it decides which pair is visible and
        // which listeners are attached.
        mode = getArguments().getInt("mode", 1);

        if (mode == 1) {
            leftTranslation.setVisibility(View.GONE);
            rightTranslation.setVisibility(View.GONE);
            leftPageImage.setVisibility(View.VISIBLE);
            rightPageImage.setVisibility(View.VISIBLE);

            // This detector serves the right image, which shows page pageNumber - 1.
            final GestureDetector rightDetector = new GestureDetector(getActivity(),
                    new PageGestureListener(pageNumber - 1));
            rightPageImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return rightDetector.onTouchEvent(event);
                }
            });
            rightPageImage.setClickable(true);
            rightPageImage.setLongClickable(true);

            // Mirror of the right detector, bound to pageNumber for the left image.
            final GestureDetector leftDetector = new GestureDetector(getActivity(),
                    new PageGestureListener(pageNumber));
            leftPageImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return leftDetector.onTouchEvent(event);
                }
            });
            leftPageImage.setClickable(true);
            leftPageImage.setLongClickable(true);
            // A view built anew after the coordinates were loaded gets them too.
            if (coordinateData != null) {
                rightPageImage.setCoordinateData(coordinateData.get(0));
                leftPageImage.setCoordinateData(coordinateData.get(1));
            }
        } else if (mode == 2) {
            leftPageImage.setVisibility(View.GONE);
            rightPageImage.setVisibility(View.GONE);
            leftTranslation.setVisibility(View.VISIBLE);
            rightTranslation.setVisibility(View.VISIBLE);

            // A tap on either translation asks the pager to toggle its controls, the same as a
            // single tap on a page image.
            leftTranslation.setTranslationClickedListener(new TranslationView.OnTranslationClickListener() {
                @Override
                public void onClicked() {
                    Fragment pagerFragment = ((HomeActivity) getActivity())
                            .getSupportFragmentManager()
                            .findFragmentById(R.id.content_fragment);
                    if (pagerFragment instanceof PagerFragment) {
                        ((PagerFragment) pagerFragment).updateControlsVisibility();
                    }
                }
            });

            rightTranslation.setTranslationClickedListener(new TranslationView.OnTranslationClickListener() {
                @Override
                public void onClicked() {
                    Fragment pagerFragment = ((HomeActivity) getActivity())
                            .getSupportFragmentManager()
                            .findFragmentById(R.id.content_fragment);
                    if (pagerFragment instanceof PagerFragment) {
                        ((PagerFragment) pagerFragment).updateControlsVisibility();
                    }
                }
            });
        }

        // Assigned before applyNightMode, which returns early while contentView is null.
        contentView = view;
        applyNightMode();

        // Night mode was just applied, so the first onResume after this skips repeating it.
        skipResumeRefresh = true;
        lastPage = 0;
        highlightOnLoad = AppSettings.getInstance().isHighlightOnLoad();

        return view;
    }

    /**
     * Dismisses open dialogs before the view goes away and forgets the manager.
     */
    @Override
    public void onDestroyView() {
        if (touchHandler != null) {
            touchHandler.dismissAll();

            touchHandler = null;
        }
        super.onDestroyView();
    }

    /**
     * On every resume but the first after view creation, reapplies night mode and, in translation
     * mode, reloads both texts so settings changed while paused take effect.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!skipResumeRefresh) {
            applyNightMode();

            if (mode == 2) {
                // reload the content for this fragment
                rightTranslation.refresh();
                leftTranslation.refresh();
            }
        }
        skipResumeRefresh = false;
    }

    /**
     * Loads ayah coordinates for both pages from the half-page data source; one constructor is
     * driven by an ayah, the other by a touch event on a page.
     */
    private class CoordinateLoadTask extends PageMarksLoadTask {

        public CoordinateLoadTask(Context context, int sura, int ayah) {
            super(context, ReaderSettings.getInstance().getHalfPageDataSource(), sura, ayah);
        }

        public CoordinateLoadTask(Context context, MotionEvent e, int pageNumber) {
            super(context, e, ReaderSettings.getInstance().getHalfPageDataSource(), pageNumber);
        }

        @Override
        protected void onPostExecute(List<Map<String, List<PageCoordinate>>> result) {
            // Accepts only exactly two maps, and caches them only while both images still exist,
            // so a released fragment keeps coordinateData null.
            if (result != null &&
                    result.size() > 0 &&
                    mode == 1) {
                if (result.size() != 2) {
                    return;
                }

                if (rightPageImage != null && leftPageImage != null) {
                    rightPageImage.setCoordinateData(result.get(0));
                    leftPageImage.setCoordinateData(result.get(1));
                    coordinateData = result;

                    if (rangeMode) {
                        highlightAt(startIndex, endIndex);
                    } else {
                        // touchEvent is the event handed to the touch-driven constructor.
                        showPageActions(touchEvent, pageNumber);
                    }
                }
            }
        }
    }

    /**
     * Loads the bounding rectangles of both pages; result[0] goes to the right image and result[1]
     * to the left, matching the execute order.
     */
    private class PageBoundsTask extends HighlightRectsLoadTask {
        public PageBoundsTask(Context context) {
            super(context, ReaderSettings.getInstance().getHalfPageDataSource());
        }

        @Override
        protected void onPostExecute(Rect[] result) {
            if (result != null &&
                    mode == 1) {
                if (result.length != 2) {
                    return;
                }

                if (rightPageImage != null && leftPageImage != null) {
                    rightPageImage.setPageBounds(result[0]);
                    leftPageImage.setPageBounds(result[1]);

                    // Whole-page highlight on load, for both pages at once.
                    if (highlightOnLoad) {
                        rightPageImage.highlightPage(TabletFragment.this.pageNumber - 1, true);
                        leftPageImage.highlightPage(TabletFragment.this.pageNumber, true);
                    }
                }
            }
        }
    }

    /**
     * One instance per half, each bound to the page number that half shows.
     */
    private class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
        private int page;

        public PageGestureListener(int page) {
            this.page = page;
        }

        /**
         * A double tap clears both page highlights via onPageUnselected.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            onPageUnselected();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // When highlight or page data is missing, the pager's extra-data dialog is shown and
            // the press ends; with no pager fragment found, it falls through to the coordinate
            // load.
            if (!FileUtils.isHighlightDatabaseAvailable(getActivity()) || !FileUtils.isPageDataAvailable(getActivity())) {
                if (getActivity() != null) {
                    Fragment pagerFragment = ((HomeActivity) getActivity())
                            .getSupportFragmentManager()
                            .findFragmentById(R.id.content_fragment);
                    if (pagerFragment instanceof PagerFragment) {
                        ((PagerFragment) pagerFragment).showExtraDataDialog();
                        return;
                    }
                }
            }

            // The first long press loads coordinates and lets the task open the actions; later
            // presses use the cache directly.
            if (coordinateData == null) {
                new CoordinateLoadTask(getActivity(), e, page)
                        .execute(pageNumber - 1, pageNumber);
            } else {
                showPageActions(e, page);
            }
        }

        /**
         * Toggles the pager controls; returns false when no pager fragment is found, so the tap is
         * not consumed.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            Fragment pagerFragment = ((HomeActivity) getActivity())
                    .getSupportFragmentManager()
                    .findFragmentById(R.id.content_fragment);
            if (pagerFragment instanceof PagerFragment) {

                PagerFragment fragment = ((PagerFragment) pagerFragment);
                if (fragment != null) {
                    fragment.updateControlsVisibility();
                    return true;
                }
            }
            return false;
        }
    }

}
