/*
 * Shows one sura as a scrolling list of ayahs read from the Quran content provider, with optional
 * tafsir under each ayah. A long press on a row highlights that ayah and opens the ayah dialogs
 * for it with its page number, while a short tap asks a SuraActivity host to toggle its controls.
 * When scrolling stops, the sura and ayah of the last visible row go to the AyahChangeListener,
 * and onAyahChanged goes the other way, highlighting an ayah and scrolling to it. The highlight
 * state lives in VerseAdapter as one flag per row, read back by bindView.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.data.QuranDataProvider;
import com.talnerio.islamhouse.quran.reader.pager.PageSelectionListener;
import com.talnerio.islamhouse.quran.reader.pager.TafsirLoadTask;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.SuraActivity;
import com.talnerio.islamhouse.quran.ui.util.KhatmahDialogManager;
import com.talnerio.islamhouse.quran.util.ArabicText;

public class QuranSuraFragment extends Fragment implements PageSelectionListener {
    private int suraIndex = 1;
    private ListView listView;
    private VerseAdapter adapter;
    private KhatmahDialogManager actionHelper;
    private boolean skipNextRefresh;
    /**
     * Receives the ayah at the bottom of the list each time scrolling stops.
     */
    private AyahChangeListener listener;

    /**
     * Fallback used when no listener was set, so the scroll handler can call the listener without
     * a null check.
     */
    private static AyahChangeListener noOpListener = new AyahChangeListener() {
        @Override
        public void onAyahChanged(int sura, int ayah) {
        }
    };

    public interface AyahChangeListener {
        void onAyahChanged(int sura, int ayah);
    }

    /**
     * The listener is held only in a field, not in the arguments, so a fragment the system
     * recreates gets the no-op listener from onCreate.
     */
    public static QuranSuraFragment newInstance(int suraIndex, AyahChangeListener listener) {
        QuranSuraFragment f = new QuranSuraFragment();
        Bundle args = new Bundle();
        args.putInt("extra_sura_index", suraIndex);
        f.setArguments(args);
        f.setListener(listener);
        return f;
    }

    /**
     * Re-applies the background setting and rebinds the rows so theme and tafsir changes show
     * after a resume.
     */
    private void refreshView() {
        AppSettings settings = AppSettings.getInstance();
        if (getActivity() != null && isAdded()) {
            if (!settings.isUseNewBackground()) {
                getView().setBackgroundColor(getActivity().getResources().getColor(R.color.page_background));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAyahChanged(int sura, int ayah) {
        if (listView == null) {
            return;
        }
        // Slot ayah - 1 is the ayah's row, as bindView reads it.
        if (listView.getAdapter() instanceof VerseAdapter) {
            ((VerseAdapter) listView.getAdapter()).setHighlighted(ayah - 1, true);
        }
        // Only rows strictly inside the visible range are redrawn in place; for example, with rows
        // 3 to 10 visible, ayah 5 (row 4) is just redrawn, while ayah 4 (row 3) or ayah 11 (row
        // 10) is scrolled to.
        int firstVisibleIndex = listView.getFirstVisiblePosition();
        int lastVisibleIndex = listView.getLastVisiblePosition();

        int itemIndex = ayah - 1;
        if (itemIndex > firstVisibleIndex && itemIndex < lastVisibleIndex) {
            listView.invalidate();
        } else {
            listView.smoothScrollToPosition(itemIndex);
        }
        listView.invalidateViews();
    }

    @Override
    public void onPageUnselected() {
    }

    public void setListener(AyahChangeListener changeListener) {
        listener = changeListener;
    }


    /**
     * Binds verse cursor rows to the verse layout and tracks which one row is highlighted.
     */
    protected class VerseAdapter extends CursorAdapter {
        int layoutId;
        private LayoutInflater inflater;
        /**
         * One flag per row, indexed by ayah - 1.
         */
        private boolean[] highlightedAyahs;

        public VerseAdapter(Context context, Cursor cursor) {
            super(context, cursor, 0);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutId = R.layout.sura_verse_item;
            highlightedAyahs = new boolean[cursor.getCount()];
        }

        public void setHighlighted(int itemIndex, boolean highlighted) {
            // A fresh array on each call clears the previous highlight, so at most one row is
            // marked; an index past the end marks the last row instead.
            highlightedAyahs = new boolean[getCount()];
            if (itemIndex >= highlightedAyahs.length) {
                highlightedAyahs[highlightedAyahs.length - 1] = highlighted;
            } else {
                highlightedAyahs[itemIndex] = highlighted;
            }

            notifyDataSetChanged();
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            TextView verseNumberView = view.findViewById(R.id.txt_verse_no);
            TextView itemTextView = view.findViewById(R.id.txt_item_title);
            TextView tafsirTextView = view.findViewById(R.id.txt_item_tafsir);

            // The Arabic text uses typeface 1 from ArabicText, and the ayah number is shown in
            // Arabic digits.
            Typeface tf = ArabicText.getTypeface(1);
            itemTextView.setTypeface(tf);
            int sura = cursor.getInt(cursor.getColumnIndexOrThrow("sura"));
            int ayah = cursor.getInt(cursor.getColumnIndexOrThrow("ayah"));
            String itemText = cursor.getString(cursor.getColumnIndexOrThrow("text"));
            verseNumberView.setText(ArabicText.toArabicDigits(ayah));
            // Sura 1 is left as is. For later suras whose first ayah holds the basmalah, the
            // newline goes one character past its end, after the character that follows it.
            if (sura > 1 && ayah == 1 && itemText.contains(getString(R.string.basmallah))) {
                String basmalah = getString(R.string.basmallah);

                StringBuilder builder = new StringBuilder(itemText);
                int position = builder.indexOf(basmalah) + basmalah.length();
                builder.insert(position + 1, "\n");
                itemText = builder.toString();
            }
            itemTextView.setText(itemText);

            // Tafsir is loaded on each bind while enabled, so scrolling starts a new
            // TafsirLoadTask for every row that is bound.
            if (AppSettings.getInstance().isToggleTafsir()) {
                tafsirTextView.setVisibility(View.VISIBLE);
                new TafsirLoadTask(getActivity(), tafsirTextView, sura, ayah).execute();
            } else {
                tafsirTextView.setVisibility(View.GONE);
            }

            // One text color is used in night mode and another otherwise, for both the verse and
            // the tafsir.
            int textColor = Color.parseColor(AppSettings.getInstance().isNightMode() ? "#FFD5CBB0" : "#FF3A3026");
            itemTextView.setTextColor(textColor);
            tafsirTextView.setTextColor(textColor);

            ViewGroup container = view.findViewById(R.id.lyt_item_body);
            // The length check keeps ayahs beyond the array unmarked; for example, ayah 7 with 7
            // flags reads flag 6.
            if (ayah <= highlightedAyahs.length && highlightedAyahs[ayah - 1]) {
                container.setBackgroundColor(Color.parseColor("#20E9C200"));
            } else {
                container.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return inflater.inflate(layoutId, parent, false);
        }
    }

    /**
     * Queries the verses with the sura number as the only selection argument, replaces the adapter
     * and returns to the top of the list.
     */
    protected void loadSura(int sura) {
        Cursor c = getActivity().getContentResolver().query(QuranDataProvider.VERSES_URI,
                null, null, new String[]{String.valueOf(sura)}, null);
        adapter = new VerseAdapter(getActivity(), c);
        listView.setAdapter(adapter);
        listView.setSelection(0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves a listener set by newInstance in place and only fills in the no-op one when none
        // was given.
        if (listener == null) {
            listener = noOpListener;
        }
        Bundle args = getArguments();
        if (args != null) {
            suraIndex = args.getInt("extra_sura_index");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_quran_by_sura, container, false);
        // Makes the first onResume after the view is built skip refreshView, since the rows were
        // just bound.
        skipNextRefresh = true;
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        if (actionHelper != null) {
            actionHelper.dismissAll();
            actionHelper = null;
        }
        // Closes the verses cursor; the next view queries its own.
        adapter.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!skipNextRefresh) {
            refreshView();
        }
        skipNextRefresh = false;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        listView = view.findViewById(R.id.list);
        // A short tap on a row only toggles the SuraActivity controls and leaves the highlight as
        // it is.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentActivity activity = getActivity();
                if (activity instanceof SuraActivity) {
                    ((SuraActivity) activity).toggleControls();
                }
            }
        });

        loadSura(suraIndex);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are zero-based, so the row at position 0 is ayah 1.
                int ayah = position + 1;
                onAyahChanged(suraIndex, ayah);
                if (actionHelper == null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        actionHelper = new KhatmahDialogManager((AppCompatActivity) activity);
                    }
                }
                if (actionHelper != null) {
                    // The page number is looked up from the sura and ayah so the dialogs get the
                    // same arguments as in the page view.
                    int page = PageLookup.getPageForSuraAyah(suraIndex, ayah);
                    actionHelper.start(QuranSuraFragment.this, suraIndex, ayah, page);
                }
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reports only when the list comes to rest, reading sura and ayah from the cursor
                // row of the last visible item rather than from its position.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisibleIndex = listView.getLastVisiblePosition();

                    Cursor cursor = (Cursor) listView.getAdapter().getItem(lastVisibleIndex);

                    int sura = cursor.getInt(cursor.getColumnIndexOrThrow("sura"));
                    int ayah = cursor.getInt(cursor.getColumnIndexOrThrow("ayah"));

                    listener.onAyahChanged(sura, ayah);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

    }
}
