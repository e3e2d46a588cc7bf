/*
 * Shows the saved bookmarks in a RecyclerView, shows an empty-state text when there are none, and
 * sends a tapped bookmark's page, sura and verse to the host activity. Every resume and every
 * confirmed deletion starts a BookmarkLoadTask, and its callback showBookmarks refills the
 * adapter. A long press deletes one bookmark and the remove-all button deletes every bookmark,
 * each only after a confirmation dialog. onAttach requires the host to implement
 * VerseNavigationListener, and a no-op listener is used before attach and after detach. The
 * adapter is created in onViewCreated, and onResume and showBookmarks need it to exist.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.database.Bookmark;
import com.talnerio.islamhouse.quran.database.MarksManager;
import com.talnerio.islamhouse.quran.tasks.loaders.BookmarkLoadTask;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.BookmarkAdapter;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.garvitor.framework.android.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the load task's result listener and the adapter's click listener, so both loading and
 * row taps come back through this fragment.
 */
public class BookmarkFragment extends Fragment implements BookmarkLoadTask.OnBookmarksLoadedListener, BookmarkAdapter.BookmarkListener {
    /**
     * Backing list handed to the adapter. It is created empty in onCreate and then replaced by
     * each load result in showBookmarks.
     */
    private ArrayList<Bookmark> bookmarks;
    private BookmarkAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private ViewGroup resultsLayout;
    /**
     * The host activity between onAttach and onDetach, otherwise noOpListener, so navigation calls
     * never dereference null.
     */
    private VerseNavigationListener listener;
    private static BookmarkFragment instance;

    public static BookmarkFragment newInstance() {
        BookmarkFragment.instance = new BookmarkFragment();
        return BookmarkFragment.instance;
    }

    public static String marksFragmentTag = "TAG_MARKS_FRAGEMENT";

    /**
     * Callback the host activity implements to open the Quran at a given page, sura and verse.
     * onAttach refuses any context that does not implement it.
     */
    public static interface VerseNavigationListener
    {
        public void onVerseSelected(int pageNo,int sura,int verse);
    }

    /**
     * Sets the no-op listener so a navigation request made before onAttach does nothing.
     */
    public BookmarkFragment()
    {
        listener =    noOpListener;
    }

    /**
     * Sets the button to half the display width on displays wider than 480 pixels, otherwise to
     * two-thirds. For example, 720 gives 360 and 480 gives 320. Because of the cast, the button
     * must sit inside a RelativeLayout.
     */
    private void resizeButton(Button btn) {
        RelativeLayout.LayoutParams btnPrms = (RelativeLayout.LayoutParams) btn.getLayoutParams();
        if (DeviceUtils.getDisplayWidth(getActivity())>480)
            btnPrms.width =(DeviceUtils.getDisplayWidth(getActivity())) / 2;
        else
            btnPrms.width =(DeviceUtils.getDisplayWidth(getActivity()) * 2) / 3;
        btn.setLayoutParams(btnPrms);
    }
    @Override
    public void onBookmarkLongClick(Bookmark bookmark) {
        showDeleteDialog(false, bookmark);
    }

    @Override
    public void onBookmarkClick(Bookmark bookmark) {
        navigateToBookmark(bookmark);
    }

    /**
     * Builds the confirmation dialog from mark_pop_up_dialog and chooses its message by deleteAll.
     * On OK it deletes from the database and then reloads the list. What gets deleted depends on
     * whether bookmark is null, not on deleteAll, so callers pass (true, null) or (false,
     * bookmark).
     */
    private void showDeleteDialog(final boolean deleteAll, final Bookmark bookmark) {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customDialog = layoutInflater.inflate(R.layout.mark_pop_up_dialog, null);
        TextView txtMsg = (TextView) customDialog.findViewById(R.id.message);
        Button btnCancle = (Button) customDialog.findViewById(R.id.cancleButon);
        Button btnOk = (Button) customDialog.findViewById(R.id.okButon);
        txtMsg.setTypeface(ArabicText.getTypefaceForStyle(false));
        btnCancle.setTypeface(ArabicText.getTypefaceForStyle(true));
        btnOk.setTypeface(ArabicText.getTypefaceForStyle(true));
        String msg = deleteAll ? getActivity().getResources().getString(R.string.delete_all_bookmark_msg)
                : getActivity().getResources().getString(R.string.delete_bookmark_msg);
        DeviceUtils.showCustomDialog(getActivity(), customDialog, msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarksManager marksMngr = new MarksManager(getActivity().getApplicationContext());
                // delete the given bookmark, or all of them when none is given
                if (bookmark != null)
                {
                    marksMngr.deleteMark(bookmark.id);
                }
                else
                {
                    marksMngr.deleteAllMarks();
                }

                    // Reloads from the database so the list matches what remains; the result comes
                    // back through showBookmarks.
                    BookmarkLoadTask bkmTask = new BookmarkLoadTask();
                    bkmTask.setListener(BookmarkFragment.this);
                    bkmTask.execute();

            }
        });
    }

    /**
     * Load-task callback. It empties the current list and adapter, then adopts result as the new
     * backing list. The cast requires the task to deliver an ArrayList or null. A non-empty result
     * shows the results layout and gives the items to the adapter; a null or empty result shows
     * only the empty text.
     */
    @Override
    public void showBookmarks(List<Bookmark> result) {
        bookmarks.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
        bookmarks = (ArrayList<Bookmark>) result;
        if (result != null && result.size() > 0) {
            resultsLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            adapter.setItems(bookmarks);

        } else {
            emptyText.setVisibility(View.VISIBLE);
            resultsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host cannot receive verse selections, instead of failing later on a
        // tap.
        if (!(context instanceof VerseNavigationListener))
            throw new IllegalStateException("Activity must implement fragment's callbacks.");

        listener = (VerseNavigationListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not retained across configuration changes, so onCreate runs again and
        // rebuilds the list.
        setRetainInstance(false);
        bookmarks = new ArrayList<Bookmark>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmark_list, null);
        emptyText = (TextView) view.findViewById(R.id.txt_no_results);
        emptyText.setTypeface(ArabicText.getTypefaceForStyle(false));
        recyclerView = (RecyclerView) view.findViewById(R.id.lst_sura_verse);
        resultsLayout = (ViewGroup) view.findViewById(R.id.lyt_results);
        ((Button) view.findViewById(R.id.btn_remove_all)).setTypeface(ArabicText
                .getTypefaceForStyle(true));
        // The remove-all button is sized relative to the screen width, in the same way as
        // resizeButton does for other buttons.
        resizeButton((Button) view.findViewById(R.id.btn_remove_all));
        view.findViewById(R.id.btn_remove_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null bookmark makes the OK handler delete all marks.
                showDeleteDialog(true, null);
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Returns to the no-op listener so a late navigation call does not reach the detached
        // activity.
        listener =    noOpListener;;
    }

    /**
     * Reloads every time the fragment becomes visible, so bookmarks added elsewhere appear. It
     * clears first so stale rows are not shown while the task runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        bookmarks.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();
        BookmarkLoadTask bkmTask = new BookmarkLoadTask();
        bkmTask.setListener(BookmarkFragment.this);
        bkmTask.execute();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }





    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter shares the bookmarks list created in onCreate; showBookmarks later passes it
        // new items.
        adapter = new BookmarkAdapter(getActivity(), bookmarks, this);
        recyclerView.setAdapter(adapter);
    }

    // Used while the fragment is not attached to an activity
    static private BookmarkFragment.VerseNavigationListener noOpListener = new BookmarkFragment.VerseNavigationListener() {
        @Override
        public void onVerseSelected(int pageNo, int sura, int verse) {
        }
    };

    /**
     * Reads page, sura and ayah from the bookmark and forwards them to the listener, posting the
     * call onto the UI thread. It returns false in every case.
     */
    public boolean navigateToBookmark(final Bookmark bookmark) {

            
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int pageNumber = bookmark.page;
                    int sura = bookmark.sura;
                    listener.onVerseSelected(pageNumber,sura,bookmark.ayah);

                }
            });
        
        return false;
    }

}
