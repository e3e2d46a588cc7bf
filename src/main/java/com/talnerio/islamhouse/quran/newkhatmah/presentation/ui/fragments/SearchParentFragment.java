/*
 * Runs the search screen: a word field, sura and juz pickers, a page field and search and reset
 * buttons, with a SearchFragment child below for results. selectedPage, selectedSura and
 * selectedJuz hold the current filter. The sura and juz dialogs, the page text watcher and
 * applyPageSelection keep them in step. submitSearch packs them with the words into arguments, and
 * addSearchFragment swaps in a new SearchFragment that runs the query. pageInputActive stops the
 * watcher from treating text set in code as user input, and a layout listener commits a typed page
 * when the soft keyboard closes.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.flurry.android.FlurryAgent;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.util.ArabicText;

public class SearchParentFragment extends AbstractFragment implements
        View.OnClickListener, View.OnFocusChangeListener {
  
  /**
   * Page labels: entry i holds the text of i + 1, from "1" to "604".
   */
  private static CharSequence[] PAGE_NUMBERS = new CharSequence[604];
  
  static {
    for (int i = 0; i < PAGE_NUMBERS.length; i++) {
      PAGE_NUMBERS[i] = "" + (i + 1);
    }
  }
  
  private Button suraButton, juzButton, resetButton;
  private EditText pageInput;
  
  private String[] juzNames, suraNames;
  
  private EditText searchInput;
  
  /**
   * -1 means no filter. The sura dialog and syncFilterFromSura store selectedSura one above the
   * sura number. applyPageSelection stores the plain number, but it also sets selectedPage, which
   * the search range checks first.
   */
  private int selectedPage = -1;
  private int selectedSura = -1;
  /**
   * Holds the juz dialog row, 1 to 30. submitSearch sends it minus one, so the search sees 0 to
   * 29.
   */
  private int selectedJuz = -1;
  
  private HomeActivity activity;
  private ChoiceListDialog choiceDialog;
  /**
   * Sura from the arguments, or -1 when the screen is not opened for a sura.
   */
  private int initialSura = -1;
  private boolean searchInSpecificSura;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance, and with it the selected filter values, across configuration changes of
    // the activity.
    setRetainInstance(true);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    activity = (HomeActivity) getActivity();
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.activity_search, container, false);
    searchInput = (EditText) rootView.findViewById(R.id.edt_search_word);
    pageInput = (EditText) rootView.findViewById(R.id.btn_choose_page);
    suraButton = (Button) rootView.findViewById(R.id.btn_choose_sura);
    juzButton = (Button) rootView.findViewById(R.id.btn_choose_juz);
    resetButton = (Button) rootView.findViewById(R.id.btn_reset);
    suraButton.setOnClickListener(this);
    juzButton.setOnClickListener(this);
    pageInput.setOnClickListener(this);
    resetButton.setOnClickListener(this);
    Button searchButton = (Button) rootView.findViewById(R.id.search);
    searchButton.setOnClickListener(this);
    
    // apply typeface
    searchInput.setTypeface(ArabicText.getTypefaceForStyle(false));
    pageInput.setTypeface(ArabicText.getTypefaceForStyle(false));
    suraButton.setTypeface(ArabicText.getTypefaceForStyle(false));
    juzButton.setTypeface(ArabicText.getTypefaceForStyle(false));
    searchButton.setTypeface(ArabicText.getTypefaceForStyle(false));
    TextView title = (TextView) rootView.findViewById(R.id.txt_results_title);
    title.setTypeface(ArabicText.getTypefaceForStyle(true));
    // Arguments are required here. SEARCH_IN_SPECIFIC_SURA hides the filter controls, and
    // SEARCH_IN_SURA_NUMBER seeds the sura filter through syncFilterFromSura.
    Bundle arg = this.getArguments();
    searchInSpecificSura = arg.getBoolean("SEARCH_IN_SPECIFIC_SURA", false);
    initialSura = arg.getInt("SEARCH_IN_SURA_NUMBER", -1);
    
    selectedSura = initialSura;
    syncFilterFromSura();
    watchKeyboardVisibility();
    pageInput.addTextChangedListener(new TextWatcher() {
      
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        
      }
      
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
        
      }
      
      @Override
      public void afterTextChanged(Editable s) {
        // Only text the user typed is parsed. Code that sets the text programmatically turns this
        // flag off while it does so, so the watcher does not wipe the sura and juz choice.
        if (pageInputActive == false) return;
        String page = s.toString();
        int pageRead;
        try {
          // Example: "700" becomes 604, "0" or "-3" becomes 1, and "12" stays 12. A valid page
          // clears the sura and juz choice and their labels. Text that is not a number, such as an
          // empty field, gives -1 and leaves the sura and juz choice as it was.
          pageRead = Integer.parseInt(page);
          if (pageRead <= 0)
            pageRead = 1;
          else if (pageRead < 604)
            ;
          else
            pageRead = 604;
          selectedJuz = selectedSura = -1;
          suraButton.setText(activity.getResources().getString(R.string.quran_sura));
          juzButton.setText(activity.getResources().getString(R.string.quran_juz2));
        } catch (Exception e) {
          pageRead = -1;
        }
        selectedPage = pageRead;
      }
    });
    return rootView;
  }
  
  @Override
  protected void updateToolbarTitle() {
    activity.setActionBarCustomView(null,
            getResources().getString(R.string.search), R.mipmap.menu_header_green, true);
  }
  
  @Override
  protected void onHidden() {
  
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Needs the views from onCreateView; it only shows or hides the three filter controls.
    updateFilterVisibility(view);
    searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's search action submits the same way as the search button.
        boolean ok = actionId == EditorInfo.IME_ACTION_SEARCH;
        if (ok) return submitSearch(v);
        return false;
      }
      
    });
    
    // Built here because they need the activity's resources; the dialogs index them by row.
    juzNames = buildJuzNames();
    suraNames = buildSuraNames();
  }
  
  /**
   * If no arguments are given and a results fragment already exists, nothing changes. Otherwise
   * the old fragment is removed and a new SearchFragment takes its place, so each search gets a
   * new fragment and its own loader.
   */
  private void addSearchFragment(Bundle arguments) {
    FragmentManager fm = getChildFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    Fragment searchFragment = fm.findFragmentByTag("tag_search_fragement");
    
    if (searchFragment != null && arguments == null) {
      return;
    }
    
    if (searchFragment != null) {
      ft.remove(searchFragment);
    }
    searchFragment = SearchFragment.newInstance();
    if (arguments != null) {
      searchFragment.setArguments(arguments);
    }
    ft.replace(R.id.lyt_search_results, searchFragment, "tag_search_fragement");
    ft.commit();
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // At first display the child gets this fragment's own arguments. They hold no search words or
    // filter keys, so the child shows an empty list without querying.
    if (this.getArguments() != null) {
      this.addSearchFragment(this.getArguments());
    }
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_choose_sura:
        showSuraDialog();
        break;
      case R.id.btn_choose_juz:
        showJuzDialog();
        break;
      case R.id.btn_choose_page:
        applyPageSelection();
        break;
      case R.id.btn_reset:
        resetFilters();
        break;
      case R.id.search:
        submitSearch(v);
        break;
      case R.id.btn_cancel:
        clearSearch();
        break;
    }
  }
  
  private boolean submitSearch(View v) {
    String searchTerms = searchInput.getText().toString();
    // At least two characters are needed; shorter input shows a message and starts nothing.
    if (TextUtils.isEmpty(searchTerms) || searchTerms.length() < 2) {
      Toast.makeText(activity,
              R.string.search_validation_msg, Toast.LENGTH_LONG).show();
      return false;
    }
    Bundle args = new Bundle();
    args.putString("extra_search_words", searchTerms);
    // Example: sura row 2 is stored as 3 and sent as 2. After a reset, -1 is sent as -2, and any
    // value below zero turns the filter off in SearchFragment.
    args.putInt("EXTRA_SEARCH_FILTER_SURA", selectedSura - 1);
    args.putInt("EXTRA_SEARCH_FILTER_JUZ", selectedJuz - 1);
    args.putInt("EXTRA_SEARCH_FILTER_PAGE", selectedPage);
    addSearchFragment(args);
    InputMethodManager inputManager = (InputMethodManager) activity
            .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the soft keyboard for the window of the view that triggered the search.
    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    return true;
  }
  
  private void updateFilterVisibility(View v) {
    int visibility = View.VISIBLE;
    // When the screen is opened for one sura, the juz, sura and page controls are hidden.
    if (searchInSpecificSura) {
      visibility = View.GONE;
    }
    juzButton.setVisibility(visibility);
    suraButton.setVisibility(visibility);
    pageInput.setVisibility(visibility);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // Analytics session that matches the fragment's started lifetime and ends in onStop.
    FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
  }
  
  @Override
  public void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(activity);
  }
  
  /**
   * An empty Bundle, unlike null, forces a new results fragment. It has no search words, so the
   * list shows without a query.
   */
  private void clearSearch() {
    searchInput.setText("");
    addSearchFragment(new Bundle());
  }
  
  private String[] buildJuzNames() {
    // Row 0 is the "all" entry and rows 1 to 30 come from juza_names, so row i is juz i.
    String[] names = new String[31];
    names[0] = getActivity().getResources().getString(R.string.all);
    String[] juzs = getActivity().getResources()
            .getStringArray(R.array.juza_names);
    for (int i = 1; i < names.length; i++) {
      names[i] = juzs[i - 1];
    }
    return names;
  }
  
  private String[] buildSuraNames() {
    // Same layout for suras: row 0 is "all" and rows 1 to 114 come from sura_names.
    String[] suras = new String[115];
    suras[0] = getActivity().getResources().getString(R.string.all);
    String[] surasNames = getActivity().getResources()
            .getStringArray(R.array.sura_names);
    for (int i = 1; i < suras.length; i++) {
      suras[i] = surasNames[i - 1];
    }
    return suras;
  }
  
  /**
   * Whether the soft keyboard looked open at the last layout pass.
   */
  boolean keyboardVisible = false;
  
  private void watchKeyboardVisibility() {
    Window w = getActivity().getWindow();
    final View contentview = w.getDecorView().findViewById(
            android.R.id.content);
    if (contentview != null) {
      final ViewTreeObserver viewTreeObserver = contentview
              .getViewTreeObserver();
      viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        
        @Override
        public void onGlobalLayout() {
          // The gap between the root view and the content view is taken as the keyboard height,
          // and more than 100 pixels counts as open. Only the change from open to closed commits
          // the typed page, once per close.
          int heightDiff = contentview.getRootView().getHeight()
                  - contentview.getHeight();
          if (heightDiff > 100) {
            keyboardVisible = true;
          } else if (keyboardVisible) {
            keyboardVisible = false;
            applyPageSelection();
          }
        }
      });
    }
  }
  
  /**
   * False only while code writes page text that the watcher must not parse.
   */
  private boolean pageInputActive = true;
  
  private void showJuzDialog() {
    // Any earlier dialog is dismissed and dropped first, so one picker is open at a time and
    // choiceDialog is the one on screen.
    if (choiceDialog != null) {
      if (choiceDialog.isShowing()) {
        choiceDialog.dismiss();
      }
      choiceDialog = null;
    }
    choiceDialog = new ChoiceListDialog(activity, juzNames, 0);
    // Removes the dimming behind the dialog.
    choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    choiceDialog.setCanceledOnTouchOutside(true);
    choiceDialog.setListener(new ChoiceListDialog.ItemSelectionListener() {
      @Override
      public void onItemSelected(int idx) {
        // Off only while pageInput.setText("") runs, so the watcher ignores that change and reads
        // what the user types next. Row 0 is "all"
        // and falls back to the sura the screen was opened with.
        pageInputActive = false;
        juzButton.setText(juzNames[idx]);
        pageInput.setText("");
        pageInputActive = true;
        suraButton.setText(activity.getResources().getString(R.string.quran_sura));
        if (idx == 0) {
          syncFilterFromSura();
        } else {
          // Row idx stands for juz idx; the page and sura choice are dropped.
          selectedJuz = idx;
          selectedSura = -1;
          selectedPage = -1;
        }
      }
    });
    choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        choiceDialog.dismiss();
      }
    });
    choiceDialog.show();
  }
  
  private void showSuraDialog() {
    if (choiceDialog != null) {
      if (choiceDialog.isShowing()) {
        choiceDialog.dismiss();
      }
      choiceDialog = null;
    }
    choiceDialog = new ChoiceListDialog(activity, suraNames, 0);
    choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    choiceDialog.setCanceledOnTouchOutside(true);
    choiceDialog.setListener(new ChoiceListDialog.ItemSelectionListener() {
      @Override
      public void onItemSelected(int idx) {
        // Off only while pageInput.setText("") runs, so the watcher ignores that change and reads
        // what the user types next. Row 0 is "all"
        // and restores the opening sura.
        pageInputActive = false;
        suraButton.setText(suraNames[idx]);
        pageInput.setText("");
        pageInputActive = true;
        juzButton.setText(activity.getResources().getString(R.string.quran_juz2));
        if (idx == 0) {
          syncFilterFromSura();
        } else {
          // Row idx is sura idx, stored one above it (see submitSearch).
          selectedSura = idx + 1;
          selectedJuz = -1;
          selectedPage = -1;
        }
      }
    });
    choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        choiceDialog.dismiss();
      }
    });
    choiceDialog.show();
  }
  
  public boolean applyPageSelection() {
    // setText runs the watcher, which clears the sura and juz choice; the assignments after it
    // then refill both from the page, so they must stay after setText. Example: page 50 sets sura
    // and juz to getSuraForPage(50) and getJuzForPage(50) and labels the buttons from suraNames
    // and juzNames.
    pageInputActive = true;
    int pagePos = selectedPage;
    boolean valueChanged = false;
    // -1 means no valid page, so nothing changes.
    if (pagePos == -1) {
      return false;
    }
    int sura = PageLookup.getSuraForPage(pagePos);
    int juz = PageLookup.getJuzForPage(pagePos);
    pageInput.setText(pagePos + "");
    suraButton.setText(suraNames[sura]);
    juzButton.setText(juzNames[juz]);
    selectedPage = pagePos;
    selectedSura = sura;
    selectedJuz = juz;
    // valueChanged is never set, so this returns false in every case.
    return valueChanged;
  }
  
  private void syncFilterFromSura() {
    // Page mode is kept only for a sura that fits on one page; a longer sura sets selectedPage to
    // -1. When initialSura is -1 this block is skipped and selectedPage keeps its value.
    if (initialSura >= 0) {
      int page = PageLookup.getPageForSuraAyah(initialSura, 1);
      int endPage = PageLookup.getPageForSuraAyah(initialSura,
              PageLookup.getAyahCount(initialSura));
      // only if this is a one-page chapter are we sure the "page" mode makes sense
      selectedPage = (page == endPage) ? page : -1;
    }
    // One above the sura number, as the sura dialog stores it (submitSearch sends selectedSura - 1).
    selectedSura = initialSura + 1;
    // With initialSura -1 the line above gives 0, which is sent as -1, so no sura filter applies.
    // The juz choice is always cleared.
    selectedJuz = -1;
  }
  
  /**
   * Clearing the page text runs the watcher on an empty string, which sets selectedPage to -1. All
   * three filters end at -1, and submitSearch treats every one as off.
   */
  private void resetFilters() {
    pageInput.setText("");
    suraButton.setText(activity.getResources().getString(R.string.quran_sura));
    juzButton.setText(activity.getResources().getString(R.string.quran_juz2));
    selectedJuz = selectedSura = selectedPage = -1;
  }
  
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Commits any typed page whenever focus changes, whether it is gained or lost.
    applyPageSelection();
  }
  
  @Override
  public void placeContentBelowToolbar() {
    activity.setToolbarOverlay(false);
  }
}
