/*
 * Shows the ayahs of one sura in a vertical RecyclerView and keeps that list in step with a
 * PagerFragment that it finds by tag. The sura and the ayah to highlight come from the arguments
 * set in newInstance. onActivityCreated sets up the views, restores a list saved in the instance
 * state, and then either shows that list or starts an ArabicTextShaper task, passing this fragment
 * and an optional translation database name. onAyahsLoaded passes a finished list to showAyahs.
 * Each scroll pushes the first visible position to the pager and may pull the list back into the
 * wird's pages. Highlighting changes through onAyahChanged and onPageUnselected.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageLookup;
import com.talnerio.islamhouse.quran.reader.pager.PageSelectionListener;
import com.talnerio.islamhouse.quran.model.Ayah;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.ContentNavigator;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.AyahAdapter;
import com.talnerio.islamhouse.quran.ui.util.ArabicTextShaper;

import java.io.Serializable;
import java.util.List;

public class IQuranFragment extends Fragment implements PageSelectionListener, PagerFragment.Refreshable {

    /**
     * Read from the arguments in onCreate, and 0 when there are none.
     */
    private int suraNumber;
    /**
     * The value -1 means no highlight. Otherwise the value goes unchanged to the adapter's
     * setHighlight and to scrollToPosition.
     */
    private int highlightAyah;
    private AyahAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout parentLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Filled either from the saved state or by showAyahs, and saved again in onSaveInstanceState.
     */
    private List<Ayah> ayahs;
    /**
     * Kept so that cancelLoadTask can stop a load that is still running.
     */
    private AsyncTask<Void, Void, List<Ayah>> loadTask;

    /**
     * The bundle is null on first creation, and then ayahs keeps whatever value it already has.
     * The cast is unchecked, so the saved object must really be a List of Ayah.
     */
    private void restoreAyahs(Bundle bundle) {
        if (bundle != null) {
            ayahs = (List<Ayah>) bundle.getSerializable("list");
        }
    }

    /**
     * The adapter starts empty and gets its data later from showAyahs. Every scroll event first
     * sends the position to the pager and then checks the wird page range.
     */
    private void setupViews(View view) {
        recyclerView = view.findViewById(R.id.sura_recycle_view);
        parentLayout = view.findViewById(R.id.parent_layout);
        adapter = new AyahAdapter(getContext(), null /* initial data*/);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                syncPagerPage();
                scrollToAyahPage();
            }
        });
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects the fragment in the content_fragment container to be a PagerFragment,
                // and it fails with an exception otherwise.
                PagerFragment pagerFragment = (PagerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.content_fragment);
                pagerFragment.updateControlsVisibility();
            }
        });
    }

    public static IQuranFragment newInstance(int currentSuraNumber, int currentAyahNumber) {
        IQuranFragment fragment = new IQuranFragment();
        Bundle args = new Bundle();
        args.putInt("suraNumber", currentSuraNumber);
        // These keys must match the ones onCreate reads.
        args.putInt("highLightAyah", currentAyahNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hides the host's progress indicator only while the fragment is attached, because the cast to
     * HomeActivity needs a live activity.
     */
    private void showAyahs(List<Ayah> value) {
        this.ayahs = value;
        if (getActivity() != null) {
            HomeActivity activity = (HomeActivity) getActivity();
            activity.hideProgress();
        }

        if (adapter == null)
            adapter = new AyahAdapter(getContext(), null /* initial data*/);
        adapter.setAyahs(this.ayahs);

        // -1 means no highlight. onPageUnselected sets it.
        if (highlightAyah != -1 /*Default value*/)
            scrollToHighlight();

        //sync pager position with quran scroller position
        ContentNavigator.createFor((FragmentActivity) getContext()).showControlsIfNeeded();
        syncPagerPage();
    }

    /**
     * notifyDataSetChanged rebinds every row so the old highlight is cleared as well as the new
     * one being drawn. Each step checks for null, because this can run after onDestroyView.
     */
    private void scrollToHighlight() {
        if (adapter != null) {
            adapter.setHighlight(highlightAyah);
            adapter.notifyDataSetChanged();
        }
        // Scroll to the highlighted position
        if (recyclerView != null)
            recyclerView.scrollToPosition(highlightAyah);
    }

    private void loadAyahs() {
        // Reuse restored ayahs if there are any
        if (ayahs != null && ayahs.size() > 0) {
            showAyahs(ayahs);
        } else {
            // A mofasir value of -1 means there is no default translation, so a null name is
            // passed on. Any other value indexes translation_db, so a value of 2 selects the third
            // entry.
            int mofasir = AppSettings.getInstance().getDefaultMofasir();
            String translation = null;
            if (mofasir != -1) {
                translation = getContext().getResources().getStringArray(R.array.translation_db)[mofasir];
            }
            loadTranslation(translation);
        }
    }

    /**
     * Positions of 0 or below are not forwarded. This covers the first row and
     * RecyclerView.NO_POSITION (-1), which the layout manager returns when no item is visible.
     */
    private void syncPagerPage() {
        FragmentManager fm = null;
        if (getActivity() != null)
            fm = getActivity().getSupportFragmentManager();
        if (fm != null) {
            Fragment fr = fm.findFragmentByTag("TAG_PAGER_FRAGMENT");
            if (fr != null && fr instanceof PagerFragment) {
                int firstVisibleAyah = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleAyah > 0) {
                    ((PagerFragment) fr).setAyah(firstVisibleAyah);
                }
            }
        }
    }

    /**
     * The first visible list position is passed to the pager checks as an ayah number of
     * suraNumber.
     */
    private void scrollToAyahPage() {
        FragmentManager fm = null;
        if (getActivity() != null)
            fm = getActivity().getSupportFragmentManager();
        if (fm != null) {
            Fragment fr = fm.findFragmentByTag("TAG_PAGER_FRAGMENT");
            if (fr != null && fr instanceof PagerFragment) {
                int firstVisibleAyah = layoutManager.findFirstVisibleItemPosition();
                PagerFragment pagerFragment = (PagerFragment) fr;
                int ayah;
                // A position that can't be opened sends the list to the last ayah of the wird's end
                // page (element 3 of its bounds). One that isn't available sends it to the first
                // ayah of the wird's start page (element 1). Any other position is left alone.
                if (!pagerFragment.canOpenPage(suraNumber, firstVisibleAyah)) {
                    int lastQuranPage = pagerFragment.getWirdEndPage();
                    ayah = PageLookup.getPageBounds(lastQuranPage)[3];
                } else if (!pagerFragment.isPageAvailable(suraNumber, firstVisibleAyah)) {
                    int firstQuranPage = pagerFragment.getWirdStartPage();
                    ayah = PageLookup.getPageBounds(firstQuranPage)[1];
                } else {
                    return;
                }
                // convert to a zero-based list position
                recyclerView.scrollToPosition(ayah - 1);
            }
        }
    }

    @Override
    public void onAyahChanged(int sura, int ayah) {
        // Calls for other suras are ignored, because this fragment shows only one sura.
        if (suraNumber == sura) {
            highlightAyah = ayah;
            scrollToHighlight();
        }
    }

    /**
     * Does nothing while detached, since the task needs an activity. A null dbName means no
     * translation.
     */
    public void loadTranslation(String dbName) {
        FragmentActivity fa = getActivity();
        if (fa != null) {
            loadTask = new ArabicTextShaper(fa, suraNumber, highlightAyah,
                    dbName, this).execute();
        }
    }

    public void onAyahsLoaded(List<Ayah> ayahs) {
        showAyahs(ayahs);
    }

    @Override
    public void onPageUnselected() {
        // Clears the highlight so that a page the user has left shows no marked ayah.
        highlightAyah = -1;
        scrollToHighlight();
    }

    @Override
    public void refresh() {
        // Assumes the view exists, because adapter is null after onDestroyView and before
        // showAyahs recreates it.
        adapter.notifyDataSetChanged();
    }

    public void cancelLoadTask() {
        if (loadTask != null && !loadTask.isCancelled()) {
            // cancel(true) may interrupt the running task. The reference is dropped so that a
            // later call does nothing.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must exist before showAyahs uses the adapter, and the list must be
        // restored before loadAyahs checks it.
        setupViews(getView());
        restoreAyahs(savedInstanceState);
        loadAyahs();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fields keep their Java defaults of 0 when the fragment was created without
        // arguments.
        if (getArguments() != null) {
            suraNumber = getArguments().getInt("suraNumber");
            highlightAyah = getArguments().getInt("highLightAyah");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_iquran, container, false);
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Empties the adapter and detaches it so that the destroyed RecyclerView and the
            // adapter no longer refer to each other or to the old list.
            adapter.setAyahs(null);
        }
        adapter = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again on every resume, so the pager's refresh listener points at whichever
        // fragment resumed last. This requires the host to be a HomeActivity.
        FragmentManager fm = ((HomeActivity) getActivity()).getSupportFragmentManager();
        Fragment fr = fm.findFragmentByTag("TAG_PAGER_FRAGMENT");
        if (fr != null && fr instanceof PagerFragment) {
            PagerFragment pagerFragment = (PagerFragment) fr;
            pagerFragment.setRefreshListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so restoreAyahs can skip reloading. The list's actual class must be Serializable.
        outState.putSerializable("list", (Serializable) ayahs);
        super.onSaveInstanceState(outState);
    }


}
