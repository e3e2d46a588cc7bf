/*
 * Shows one khatmah (passed in as a Parcelable argument) and its current wird, and handles the
 * actions on it: read, mark done, browse wirds, edit, complete and share. onCreateView builds the
 * pager, buttons and action bar, and onViewCreated caches the current wird. Content is then filled
 * by refreshContent, called from onViewCreated when the fragment is visible or later from
 * setUserVisibleHint. refreshContent fills the page and verse labels and starts a loader chain:
 * loader 0 queries the start sura, then the end sura, to find the opening text of the first and
 * last ayah. The static advanceWird and seekWirdForPage move the khatmah's current wird and page,
 * and set wird id -1 with page 1 once nothing is left.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.data.QuranDataProvider;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Wird;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.ContentNavigator;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.KhatmahDetailsPagerAdapter;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.talnerio.islamhouse.quran.util.LocalizedText;
import com.garvitor.framework.android.ui.view.IconPageIndicator;
import com.garvitor.framework.android.utils.DeviceUtils;

public class KhatmahDetails extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Bundle key under which newInstance stores the khatmah and onCreate reads it back.
     */
    private static final String ARG_KHATMAH = "param1";
    private Button nextWirdsButton;
    private Button previousWirdsButton;
    private HomeActivity activity;
    private Khatamh khatmah;
    private Button readCurrentWirdButton;
    private Button wirdDoneButton;
    private KhatmahDetailsPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private IconPageIndicator pageIndicator;
    /**
     * Current wird cached in onViewCreated; null means the khatmah has no wird left, which
     * switches the screen to its finished state.
     */
    private Wird wird;
    /**
     * Start and end sura and ayah of the current wird, set by fillWirdDetails and compared against
     * rows in onLoadFinished.
     */
    private Integer fromAyah, toAyah, fromSura, toSura;
    private TextView fromAyahStartTextView, toAyahStartTextView;
    /**
     * Opening text of the first and last ayah of the wird, filled by the loader chain; an empty
     * string means that text has not been found yet.
     */
    private String fromSuraVerse = "", toSuraVerse = "";
    private AlertDialog finishedDialog;
    /**
     * Time of the last accepted tap on the wird-done button, used to drop taps that come less than
     * 1000 ms after it.
     */
    private long lastClickTime = 0;
    private PopupWindow popupMenu;

    private ImageView editImage, deleteImage;

    public KhatmahDetails() {

    }

    /**
     * Shows or hides every wird control together, and picks the header text: the current-wird
     * title while a wird exists, the khatmah-done message once it is null.
     */
    private void setControlsVisibility(View parentView, int visibility) {
        wirdDoneButton.setVisibility(visibility);
        readCurrentWirdButton.setVisibility(visibility);
        previousWirdsButton.setVisibility(visibility);
        nextWirdsButton.setVisibility(visibility);
        parentView.findViewById(R.id.lyt_bottom_footer_bar).setVisibility(visibility);
        if (wird != null)
            ((TextView) parentView.findViewById(R.id.current_wird_label)).setText(activity.getString(R.string.current_wird_title));
        else
            ((TextView) parentView.findViewById(R.id.current_wird_label)).setText(activity.getString(R.string.khatmah_done_successfully));
        parentView.findViewById(R.id.wird_details_lyt).setVisibility(visibility);
    }

    /**
     * Searches only the wirds after the current one for one whose first to last page range holds
     * the given page, makes it current and sets the current page to its first page. For example,
     * if the current index is 2 and wird 3 spans pages 41 to 60, page 45 makes wird 3 current at
     * page 41. The current wird itself is never matched, and a start index of -1 makes the scan
     * begin at the first wird.
     */
    public static void seekWirdForPage(Khatamh khatmah, int page) {
        int startWirdIdx = khatmah.findCurrentWirdIndex();
        for (int i = startWirdIdx; i < khatmah.getWirds().size() - 1; i++) {
            if (khatmah.getWirds().get(i + 1).getFirstPage() <= page && page <= khatmah.getWirds().get(i + 1).getLastPage()) {
                khatmah.setCurrentWirdId(khatmah.getWirds().get(i + 1).getIndex());
                khatmah.setCurrentPage(khatmah.getWirds().get(i + 1).getFirstPage());
                return;
            }
        }
        // no later wird contains the page: the khatmah is finished
        khatmah.setCurrentWirdId(-1);
        khatmah.setCurrentPage(1);
    }

    /**
     * Wires the inline edit and delete icons to onClick; editing is hidden when the khatmah has no
     * current wird.
     */
    private void initEditButtons(View view) {
        editImage = (ImageView) view.findViewById(R.id.edit_row1);
        deleteImage = (ImageView) view.findViewById(R.id.delete_row1);
        editImage.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        if (khatmah.getCurrentWird() == null) {
            editImage.setVisibility(View.GONE);
        }
    }

    /**
     * Moves to the wird after the current one and sets the current page to its first page. With 30
     * wirds and current index 29, the next index 30 is not below 30, so the khatmah is marked
     * finished with wird id -1 and page 1.
     */
    public static void advanceWird(Khatamh khatmah) {
        int nextwird = khatmah.findCurrentWirdIndex() + 1;
        if (nextwird < khatmah.getWirds().size()) {
            khatmah.setCurrentWirdId(khatmah.getWirds().get(nextwird).getIndex());
            khatmah.setCurrentPage(khatmah.getWirds().get(nextwird).getFirstPage());
        } else {
            khatmah.setCurrentWirdId(-1);
            khatmah.setCurrentPage(1);
        }
    }

    /**
     * Factory that stores the khatmah in the arguments bundle, so onCreate can read it back each
     * time the fragment is created.
     */
    public static KhatmahDetails newInstance(Khatamh khatmah) {
        KhatmahDetails fragment = new KhatmahDetails();
        Bundle args = new Bundle();
        args.putParcelable(ARG_KHATMAH, khatmah);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Reads the start sura and ayah from indices 0 and 1 of the first page's bounds, and the end
     * sura and ayah from indices 2 and 3 of the last page's bounds. These four values feed both
     * the labels and the loader chain. Each label joins a localized name with a localized number,
     * in the form "sura name | ayah n" and "juz n | page n".
     */
    private void fillWirdDetails(View view) {
        Integer fromAyahSura[] = PageLookup.getPageBounds(wird.getFirstPage());
        Integer toAyahSura[] = PageLookup.getPageBounds(wird.getLastPage());
        fromAyah = fromAyahSura[1];
        fromSura = fromAyahSura[0];
        toAyah = toAyahSura[3];
        toSura = toAyahSura[2];

        String fromSuraStr = PageLookup.getSuraName(activity, fromSura, false);
        String toSuraStr = PageLookup.getSuraName(activity, toSura, false);

        String fromverse = activity.getString(R.string.quran_sura) + " " + fromSuraStr + " | " + activity.getString(R.string.quran_ayah) + " " + LocalizedText.formatNumber(activity, fromAyah);
        String toverse = activity.getString(R.string.quran_sura) + " " + toSuraStr + " | " + activity.getString(R.string.quran_ayah) + " " + LocalizedText.formatNumber(activity, toAyah);
        String fromJuzPage = activity.getString(R.string.quran_juz2) + " " + LocalizedText.formatNumber(activity, PageLookup.getJuzForPage(wird.getFirstPage())) + " | " + activity.getString(R.string.quran_page) + " " + LocalizedText.formatNumber(activity, wird.getFirstPage());
        String toJuzPage = activity.getString(R.string.quran_juz2) + " " + LocalizedText.formatNumber(activity, PageLookup.getJuzForPage(wird.getLastPage())) + " | " + activity.getString(R.string.quran_page) + " " + LocalizedText.formatNumber(activity, wird.getLastPage());

        fromAyahStartTextView = (TextView) view.findViewById(R.id.from_ayah_start_Textview);
        toAyahStartTextView = (TextView) view.findViewById(R.id.to_ayah_start_Textview);
        fromAyahStartTextView.setTypeface(ArabicText.getTypefaceForStyle(false));
        toAyahStartTextView.setTypeface(ArabicText.getTypefaceForStyle(false));

        TextView from_verse = (TextView) view.findViewById(R.id.sura_verseTextview);
        TextView from_juz_page = (TextView) view.findViewById(R.id.from_juz_pageTextview);
        from_verse.setTypeface(ArabicText.getTypefaceForStyle(false));
        from_juz_page.setTypeface(ArabicText.getTypefaceForStyle(false));

        TextView to_verse = (TextView) view.findViewById(R.id.from_sura_verseTextview);
        TextView to_juz_page = (TextView) view.findViewById(R.id.juz_pageTextview);
        to_verse.setTypeface(ArabicText.getTypefaceForStyle(false));
        to_juz_page.setTypeface(ArabicText.getTypefaceForStyle(false));

        from_verse.setText(fromverse);
        from_juz_page.setText(fromJuzPage);
        to_verse.setText(toverse);
        to_juz_page.setText(toJuzPage);
        // At this point the ayah texts may still be empty, so this call only copies them into the
        // wird's title and subtitle; the text views are filled once onLoadFinished has both
        // strings.
        updateSuraNames();
    }

    /**
     * Runs loader 0 for the given sura. If the loader already exists and is not reset, it is
     * restarted so the new sura argument is used; initLoader alone would reuse the old loader and
     * its old result.
     */
    private void loadSuraName(int sura) {
        Bundle extra = new Bundle();
        extra.putInt("sura", sura);
        Loader<Cursor> suraLoader = getLoaderManager().getLoader(0);
        if (suraLoader != null && !suraLoader.isReset()) {
            getLoaderManager().restartLoader(0, extra, KhatmahDetails.this);
        } else {
            getLoaderManager().initLoader(0, extra, KhatmahDetails.this);
        }
    }

    /**
     * Binds the four action buttons to onClick and gives them the bold Arabic typeface. The read
     * button says "continue" when the saved current page differs from the wird's first page, and
     * "read" otherwise.
     */
    private void bindButtons(View view) {
        readCurrentWirdButton = (Button) view.findViewById(R.id.read_current_wird_btn);
        wirdDoneButton = (Button) view.findViewById(R.id.wird_done_btn);
        previousWirdsButton = (Button) view.findViewById(R.id.previous_wirds);
        nextWirdsButton = (Button) view.findViewById(R.id.next_wirds);
        readCurrentWirdButton.setTypeface(ArabicText.getTypefaceForStyle(true));
        wirdDoneButton.setTypeface(ArabicText.getTypefaceForStyle(true));
        previousWirdsButton.setTypeface(ArabicText.getTypefaceForStyle(true));
        nextWirdsButton.setTypeface(ArabicText.getTypefaceForStyle(true));
        readCurrentWirdButton.setOnClickListener(this);
        wirdDoneButton.setOnClickListener(this);
        previousWirdsButton.setOnClickListener(this);
        nextWirdsButton.setOnClickListener(this);

        if (khatmah.getCurrentWird() != null) {
            if (khatmah.getCurrentPage() != khatmah.getCurrentWird().getFirstPage())
                readCurrentWirdButton.setText(activity.getString(R.string.continue_read_current_wird));
            else
                readCurrentWirdButton.setText(activity.getString(R.string.read_current_wird));
        }
    }

    /**
     * Sets the Arabic typefaces on the header and the from/to titles; called first in
     * setupViewPager.
     */
    private void styleLabels(View view) {
        TextView current_wird_label = (TextView) view.findViewById(R.id.current_wird_label);
        current_wird_label.setTypeface(ArabicText.getTypefaceForStyle(true));
        ((TextView) view.findViewById(R.id.from_To_verse_title)).setTypeface(ArabicText.getTypefaceForStyle(false));
        ((TextView) view.findViewById(R.id.To_verse_title)).setTypeface(ArabicText.getTypefaceForStyle(false));
    }

    /**
     * Sizes the pager from the display width: half the width when the width is over 600, two
     * thirds otherwise. For example, width 1080 gives height 540 and width 480 gives height 320.
     * It then attaches the adapter for this khatmah and keeps the icon indicator in step with the
     * selected page.
     */
    private void setupViewPager(View view) {
        styleLabels(view);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager1);
        pageIndicator = (IconPageIndicator) view.findViewById(R.id.indicator);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        params.height = (DeviceUtils.getDisplayWidth(activity) > 600) ? (DeviceUtils.getDisplayWidth(activity) * 1 / 2) : (DeviceUtils.getDisplayWidth(activity) * 2 / 3);
        viewPager.setLayoutParams(params);
        pagerAdapter = new KhatmahDetailsPagerAdapter(getChildFragmentManager(), this, khatmah);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        pageIndicator.setViewPager(viewPager);
        pageIndicator.setCurrentItem(0);
        pageIndicator.notifyDataSetChanged();
        // Stops ancestor views from intercepting touches on the pager, so horizontal swipes reach
        // it; returning false still lets the pager handle the event itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Repeats the disallow request on every scroll step, so the parent cannot take the
                // gesture over halfway through a swipe.
                viewPager.getParent().requestDisallowInterceptTouchEvent(true);

            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Moves the indicator to the selected page and redraws it.
                pageIndicator.setCurrentItem(position);
                pageIndicator.notifyDataSetChanged();
            }
        });

        ImageView menuButton = (ImageView) view.findViewById(R.id.sub_menu_imageview);
        menuButton.setOnClickListener(this);
        initEditButtons(view);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {
        // Handles taps from the layout buttons and from the popup menu rows; each edit id and each
        // delete id leads to the same action whether it is tapped inline or from the popup.
        switch (view.getId()) {
            case R.id.edit_row1:
            case R.id.edit_row:
                ContentNavigator.createFor(activity).showEditKhatmahForm(khatmah);
                break;

            case R.id.delete_row1:
            case R.id.delete_row:
                ContentNavigator.createFor(activity).completeKhatmah(khatmah, activity);
                break;

            case R.id.share_raw:
                shareWird();
                break;
            case R.id.sub_menu_imageview:
                showPopupMenu(view);
                break;
            // Marking the wird done advances the khatmah and hands it to ContentNavigator on a
            // background thread, after showing the activity's progress indicator.
            case R.id.wird_done_btn:
                // ignore repeated taps within one second
                if ((System.currentTimeMillis() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                activity.showProgress();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        advanceWird(khatmah);
                        ContentNavigator.createFor(activity).finishKhatmahAndNotify(khatmah, activity, true);
                    }
                }).start();

                break;

            case R.id.previous_wirds:
                ContentNavigator.createFor(activity).showWirds(khatmah, false);
                break;

            case R.id.next_wirds:
                ContentNavigator.createFor(activity).showWirds(khatmah, true);
                break;

            case R.id.read_current_wird_btn:
                // Opens the reader at the saved current page, which is where the read button's
                // "continue" label comes from.
                ContentNavigator.createFor(activity).openPageForKhatmah(khatmah, khatmah.getCurrentPage());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the khatmah stays null, and the later view setup dereferences it.
        if (getArguments() != null) {
            khatmah = getArguments().getParcelable(ARG_KHATMAH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The host is cast to HomeActivity here, before any helper that uses the activity field
        // runs.
        activity = (HomeActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_khatmah_details, container, false);

        // The pager is set up before the buttons; together with bindButtons this assigns the
        // button fields that setControlsVisibility uses later.
        setupViewPager(rootView);

        bindButtons(rootView);
        setupActionBar();
        return rootView;
    }

    /**
     * Dismisses any earlier copy before building a new one, so repeated refreshes never stack
     * dialogs. The dialog cannot be cancelled by touching outside it: the positive button
     * completes the khatmah and the negative button only closes the dialog.
     */
    private void showFinishedDialog() {
        if (finishedDialog != null && finishedDialog.isShowing()) {
            finishedDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.wird_is_finished_msg);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.downloadPrompt_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContentNavigator.createFor(activity).completeKhatmah(khatmah, activity);
                finishedDialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.downloadPrompt_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        finishedDialog = builder.create();
        finishedDialog.setTitle(R.string.delete_khatamah);

        finishedDialog.show();
    }

    /**
     * Closes the popup so it does not stay on screen after the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    /**
     * Closes the popup when the fragment is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
    }

    /**
     * Makes the root view focusable and focused so it receives key events. The back key is
     * consumed only to close an open popup; otherwise false lets the activity handle back as
     * usual.
     */
    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (popupMenu != null && popupMenu.isShowing()) {
                        popupMenu.dismiss();
                        return true;
                    } else
                        return false;
                } else
                    return false;

            }
        });
    }

    /**
     * Caches the current wird before any refresh, because refreshContent and setControlsVisibility
     * branch on it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wird = khatmah.getCurrentWird();
        if (getUserVisibleHint()) {
            refreshContent();
        }
    }

    /**
     * Copies the ayah texts into the current wird's title and subtitle, even when they are still
     * empty. The text views are written only once the starting text is non-empty.
     */
    private void updateSuraNames() {
        if (khatmah != null && khatmah.getCurrentWird() != null) {
            khatmah.getCurrentWird().setTitle(fromSuraVerse);
            khatmah.getCurrentWird().setSubtitle(toSuraVerse);
            if (fromSuraVerse != null && !fromSuraVerse.equals("")) {
                LocalizedText.showText(activity, fromAyahStartTextView, fromSuraVerse);
                LocalizedText.showText(activity, toAyahStartTextView, toSuraVerse);
            }
        }
    }

    /**
     * With a wird, fills the labels and starts the loader chain at the start sura; without one,
     * offers to complete the khatmah. Controls are hidden in the finished case.
     */
    private void refreshContent() {
        if (wird != null) {
            fillWirdDetails(getView());
            loadSuraName(fromSura);
        } else
            showFinishedDialog();
        setControlsVisibility(getView(), wird == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == 0) {
            int ayahIndex = -1;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (fromSuraVerse.equals("")) {
                        ayahIndex = cursor.getInt(2);
                        if (fromAyah == ayahIndex) {
                            fromSuraVerse = cursor.getString(3);
                            loadSuraName(toSura);
                            return;
                        }
                    } else if (toSuraVerse.equals("")) {
                        ayahIndex = cursor.getInt(2);
                        if (toAyah == ayahIndex) {
                            toSuraVerse = cursor.getString(3);
                            updateSuraNames();
                            return;
                        }

                    }
                } while (cursor.moveToNext());
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        int id = loader.getId();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        int sura = args.getInt("sura");
        Uri baseUri = QuranDataProvider.CONTENT_URI;
        return new CursorLoader(activity, baseUri, null, null,
                new String[]{sura + ""}, null);

    }

    /**
     * Refreshes when the pager makes this page visible, but only after the view exists; before
     * that, onViewCreated does the refresh instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Make sure that we are currently visible
        if (isVisibleToUser && getView() != null) {
            refreshContent();
        }
    }

    /**
     * Shows the edit, share and delete menu under the anchor, shifted up by the margin dimension,
     * after closing any open copy. The transparent background together with outside-touchable lets
     * a tap outside close the popup. The edit row is hidden once no wird is left. After the popup
     * is shown, the first dismiss listener is replaced by an empty one.
     */
    public void showPopupMenu(View anchor) {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.khamtah_menu, null);
        TextView tafsirName = (TextView) view.findViewById(R.id.tafsir_name);
        TextView editTV = (TextView) view.findViewById(R.id.editTV);
        TextView deleteTV = (TextView) view.findViewById(R.id.deleteTV);
        tafsirName.setTypeface(ArabicText.getTypefaceForStyle(true));
        editTV.setTypeface(ArabicText.getTypefaceForStyle(true));
        deleteTV.setTypeface(ArabicText.getTypefaceForStyle(true));

        View parentContainer = view.findViewById(R.id.parentContainer);
        View shareRaw = view.findViewById(R.id.share_raw);
        View editRow = view.findViewById(R.id.edit_row);
        View deleteRaw=view.findViewById(R.id.delete_row);
        shareRaw.setOnClickListener(this);
        editRow.setOnClickListener(this);
        deleteRaw.setOnClickListener(this);
        if (khatmah.getCurrentWird() == null) editRow.setVisibility(View.GONE);
        float margin = activity.getResources().getDimension(R.dimen.activity_horizontal_margin);

        popupMenu = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupMenu.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
        parentContainer.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.white_fill_border));
        popupMenu.setOutsideTouchable(true);
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupMenu.dismiss();
            }
        });
        int yOffset = activity.getResources().getDimensionPixelOffset(R.dimen.translation_left_right_margin);
        popupMenu.showAsDropDown(anchor, 0, -yOffset);

        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

    }

    /**
     * Index of the page the khatmah pager is showing.
     */
    public int currentPageIndex() {
        return viewPager.getCurrentItem();
    }

    /**
     * Puts a custom action bar on HomeActivity with the khatmah title in white and a share icon
     * that calls shareWird.
     */
    protected void setupActionBar() {
        View actionBarView = getActivity().getLayoutInflater().inflate(R.layout.khatmah_actionbar_view, null, false);
        TextView titleTV = (TextView) actionBarView.findViewById(R.id.titleTV);
        titleTV.setTypeface(ArabicText.getTypefaceForStyle(true));
        titleTV.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        titleTV.setText(khatmah.getTitle());

        ImageView shareItem = (ImageView) actionBarView.findViewById(R.id.share_item);
        shareItem.setImageDrawable(ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_share));
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWird();
            }
        });
        ((HomeActivity) getActivity()).setActionBarCustomView(actionBarView, null, R.mipmap.menu_header_blue, true);
    }

    /**
     * Shares plain text through a chooser: the app share message, the app link and the khatmah
     * title, each on its own line.
     */
    public void shareWird() {
        String content = getActivity().getResources().getString(R.string.msg_share_app) + "\n" + getString(R.string.msg_app_link);
        content += "\n" + khatmah.getTitle();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(intent, getString(R.string.send_to));
        getActivity().startActivity(shareIntent);
    }

}
