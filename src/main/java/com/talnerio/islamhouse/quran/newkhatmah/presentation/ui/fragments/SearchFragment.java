/*
 * Shows the results of a verse search as an expandable list grouped by sura. The parent puts the
 * search words and optional sura, juz or page filters in the arguments. onViewCreated turns those
 * filters into an inclusive start and end (sura, verse) range, and onActivityCreated builds the
 * adapter and starts loader 0 against QuranDataProvider.SEARCH_URI. onLoadFinished keeps only the
 * rows inside the range, groups them by sura in two maps shared with the adapter, and reports the
 * counts to the host. Tapping a verse sends its page, sura and verse to the host through
 * SearchCallback.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.search.adapters.SearchResultsAdapter;
import com.talnerio.islamhouse.quran.search.model.SearchResult;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.data.QuranDataProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
  
  /**
   * No-op callback used before onAttach and after onDetach, so loader results or clicks that
   * arrive while the fragment is detached reach no host.
   */
  private static SearchCallback EMPTY_CALLBACK = new SearchCallback() {
    @Override
    public void onVerseSelected(int page, String sura, String text, String ayaIndex, String word) {
    
    }
  
    @Override
    public void onResultsCounted(int nbOfResults, int suras) {
    
    }
  };
  private SearchCallback callback = EMPTY_CALLBACK;
  
  private TextView emptyText;
  private ExpandableListView resultsList;
  
  private SearchResultsAdapter resultsAdapter;
  
  /**
   * Hits grouped by sura number. The adapter receives this same map in onActivityCreated and again
   * through setData.
   */
  private HashMap<Integer, ArrayList<SearchResult>> versesBySura;
  /**
   * Sura numbers in the order first seen in the cursor, which is the adapter's group order.
   */
  private ArrayList<Integer> suraIds;
  
  private int activatedPosition = ListView.INVALID_POSITION;
  
  /**
   * Inclusive search range in (sura, verse) terms, computed in onViewCreated from the filter
   * arguments and applied row by row in onLoadFinished.
   */
  private int startSura, endSura, startVerse, endVerse;
  
  /**
   * Returns a new instance of this fragment.
   */
  public static SearchFragment newInstance() {
    return new SearchFragment();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragement_search, null);
    emptyText = (TextView) rootView.findViewById(R.id.txt_no_results);
    resultsList = (ExpandableListView) rootView.findViewById(R.id.lst_sura_verse);
    resultsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    return rootView;
  }
  
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host is the Activity the fragment is attached to, even when the fragment is added
    // through a parent's child manager; if it does not implement SearchCallback, attaching fails.
    if (!(context instanceof SearchCallback)) {
      throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }
    
    callback = (SearchCallback) context;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    // Relies on onViewCreated having run first, because that is where suraIds and versesBySura are
    // created.
    resultsAdapter = new SearchResultsAdapter(getActivity(), suraIds, versesBySura);
    resultsList.setAdapter(resultsAdapter);
    resultsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        SearchResult item = resultsAdapter.getChild(groupPosition, childPosition);
        int sura = item.sura;
        int verse = item.ayah;
        // The page is looked up from the hit's sura and verse. Sura and verse go out as strings,
        // and the text and word arguments are null.
        callback.onVerseSelected(PageLookup.getPageForSuraAyah(sura, verse), String.valueOf(sura), null, String.valueOf(verse), null);
        
        // Highlight the selected item
        long pos = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);
        int flatPos = parent.getFlatListPosition(pos);
        parent.setItemChecked(flatPos, true);
        
        // Returning false means this listener does not consume the click.
        return false;
      }
    });
    // Without search words (an opening or cleared screen) no loader starts.
    if (getArguments() == null || TextUtils.isEmpty(getArguments().getString("extra_search_words"))) {
      return;
    }
    LoaderManager loaderManager = LoaderManager.getInstance(this);
    // A missing or reset loader is created with initLoader. A live loader is restarted so the
    // query runs again with the current arguments.
    Loader<Cursor> loader = loaderManager.getLoader(0);
    if (loader == null || loader.isReset()) {
      loaderManager.initLoader(0, getArguments(), this);
    } else {
      loaderManager.restartLoader(0, getArguments(), this);
    }
  }
  
  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    if (loader.getId() == 0) {
      // Empties the adapter by giving it null for both the sura list and the map.
      resultsAdapter.setData(null, null);
    }
  }
  
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    if (loader.getId() == 0) {
      // A null or empty cursor reports zero verses and zero suras and shows the no-results text
      // instead of the list.
      if (data == null || !data.moveToFirst()) {
        callback.onResultsCounted(0, 0);
        emptyText.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.GONE);
        return;
      }
      resultsList.setVisibility(View.VISIBLE);
      emptyText.setVisibility(View.GONE);
      
      int verses = 0, suras = 0;
      versesBySura.clear();
      suraIds.clear();
      
      ArrayList<SearchResult> suraVerses;
      do {
        // Columns are read by position: 0 is the sura number, 1 the verse number and 2 the verse
        // text.
        int suraNumber = data.getInt(0);
        int verseNumber = data.getInt(1);
        
        // The scan stops at the first row past the end, so it relies on rows arriving in ascending
        // sura, then verse, order. Example with the range sura 2 verse 10 to sura 3 verse 5: rows
        // (1,7) and (2,4) are skipped, (2,30) and (3,5) are kept, and (3,9) ends the loop.
        if (suraNumber < startSura) { // before the start of the filter range
          continue;
        }
        
        if (suraNumber > endSura) { // past the end of the filter range
          break;
        }
        
        if (suraNumber == startSura && verseNumber < startVerse) { // before the first verse of the filter range
          continue;
        }
        
        if (suraNumber == endSura && verseNumber > endVerse) { // past the last verse of the filter range
          break;
        }
        
        String text = data.getString(2);
        // Hits are added to the maps emptied above, so a cursor delivered again replaces the
        // earlier hits. suraIds keeps first-seen order, which becomes the group order.
        suraVerses = versesBySura.get(suraNumber);
        boolean isNew = (suraVerses == null);
        if (isNew) {
          suraVerses = new ArrayList<>();
        }
        SearchResult item = new SearchResult(suraNumber, verseNumber, text);
        suraVerses.add(item);
        verses++;    // count how many verses of Quran this search result finds
        if (isNew) {
          suraIds.add(suraNumber);
          versesBySura.put(suraNumber, suraVerses);
        }
      } while (data.moveToNext());
      
      // Counts distinct sura keys, while verses counts every kept row.
      suras = versesBySura.size();    // count how many suras of Quran this search result finds
      System.out.println("suras = " + suras + " , verses = " + verses);
      resultsAdapter.setData(suraIds, versesBySura);
      
      //check empty data to update text result
      if (versesBySura != null && versesBySura.isEmpty() == false && versesBySura.size() > 0)
        emptyText.setVisibility(View.GONE);
      else
        emptyText.setVisibility(View.VISIBLE);
      
      // If every row fell outside the range, both counts are 0 and the no-results text shows while
      // the list stays visible.
      callback.onResultsCounted(verses, suras);
      expandAllGroups();
    }
  }
  
  /**
   * Expands every sura group so all hits are visible without tapping a header.
   */
  private void expandAllGroups() {
    for (int i = 0; i < resultsAdapter.getGroupCount(); i++) {
      resultsList.expandGroup(i);
    }
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
    
    // Returns to the no-op callback so the fragment holds no reference to the detached host.
    callback = EMPTY_CALLBACK;
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
      setActivatedPosition(savedInstanceState.getInt("activated_position"));
    }
    // Capacity 114, one slot per sura. These are created here, before onActivityCreated hands them
    // to the adapter.
    versesBySura = new HashMap<>(114);
    suraIds = new ArrayList<>(114);
    Bundle extras = getArguments();
    if (extras != null) {
      // A missing key gives -1, which turns that filter off. The sura and juz values arrive
      // already reduced by one by the parent.
      filterSura = extras.getInt("EXTRA_SEARCH_FILTER_SURA", -1);
      filterJuz = extras.getInt("EXTRA_SEARCH_FILTER_JUZ", -1);
      filterPage = extras.getInt("EXTRA_SEARCH_FILTER_PAGE", -1);
      // Without arguments the four bounds keep their default of 0. No loader starts in that case,
      // since the search words also come from the arguments.
      startSura = computeStartSura();
      endSura = computeEndSura();
      
      startVerse = computeStartVerse();
      endVerse = computeEndVerse();
    }
  }
  
  /**
   * INVALID_POSITION unchecks the row stored earlier; any other position is checked. Either way
   * the position is remembered.
   */
  private void setActivatedPosition(int position) {
    if (position == ListView.INVALID_POSITION) {
      resultsList.setItemChecked(activatedPosition, false);
    } else {
      resultsList.setItemChecked(position, true);
    }
    activatedPosition = position;
  }
  
  /**
   * Filter values read from the arguments; -1 means not set.
   */
  private int filterPage, filterSura, filterJuz;
  
  /**
   * Each compute method checks page first, then sura, then juz, so a page filter wins. With none
   * set, the range is sura 1 verse 1 to sura 114 verse 6. Example: filterSura 2 gives sura 2,
   * verse 1 to getAyahCount(2).
   */
  private int computeStartSura() {
    if (filterPage > -1) {
      return PageLookup.getPageBounds(filterPage)[0];
    } else if (filterSura > -1) {
      return filterSura;
    } else if (filterJuz > -1) {
      return PageLookup.getSuraForPage(PageLookup.getJuzStartPage(filterJuz));
    }
    return 1;
  }
  
  private int computeEndSura() {
    if (filterPage > -1) {
      // The getPageBounds entries are used as 0 start sura, 1 start verse, 2 end sura and 3 end
      // verse.
      return PageLookup.getPageBounds(filterPage)[2];
    } else if (filterSura > -1) {
      return filterSura;
    } else if (filterJuz > -1) {
      // For any juz but 29, the end is the sura on the page just before the next juz's start page.
      // Example: filterJuz 3 ends on the sura of page getJuzStartPage(4) - 1. For filterJuz 29 the
      // end is sura 114.
      if (filterJuz == 29)
        return 114;
      else
        return PageLookup.getSuraForPage(PageLookup.getJuzStartPage((filterJuz + 1)) - 1);
    }
    return 114;
  }
  
  private int computeStartVerse() {
    if (filterPage > -1) {
      return PageLookup.getPageBounds(filterPage)[1];
    } else if (filterSura > -1) {
      return 1;
    } else if (filterJuz > -1) {
      // The first verse on the juz's start page.
      return PageLookup.getPageBounds(PageLookup.getJuzStartPage(filterJuz))[1];
    } else {
      return 1;
    }
  }
  
  private int computeEndVerse() {
    if (filterPage > -1) {
      return PageLookup.getPageBounds(filterPage)[3];
    } else if (filterSura > -1) {
      return PageLookup.getAyahCount(filterSura);
    } else if (filterJuz > -1) {
      // Same split as computeEndSura: juz 29 ends at verse 6 of sura 114, and the others end at
      // the last verse on the page before the next juz starts.
      if (filterJuz == 29)
        return 6;
      else
        return PageLookup.getPageBounds(PageLookup.getJuzStartPage((filterJuz + 1)) - 1)[3];
    }
    return 6;
  }
  
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // Only reached with search words (see onActivityCreated). The words are passed as the single
    // selection argument.
    if (args == null || !args.containsKey("extra_search_words")) {
      return null;
    }
    String words = args.getString("extra_search_words");
    // Projection, selection and sort order are null, so the provider decides the columns and row
    // order that onLoadFinished reads by position.
    return new CursorLoader(getActivity(), QuranDataProvider.SEARCH_URI,
            null, null, new String[]{words}, null);
  }
  
  /**
   * Implemented by the host Activity. onVerseSelected carries the page plus the sura and verse as
   * text; onResultsCounted carries the kept verse count and the distinct sura count.
   */
  public interface SearchCallback {
    void onVerseSelected(int page, String sura, String text, String ayah, String word);
    
    void onResultsCounted(int nbOfResults, int suras);
  }
}
