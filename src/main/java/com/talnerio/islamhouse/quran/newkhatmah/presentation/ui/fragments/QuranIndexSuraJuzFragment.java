/*
 * Lists plan sources (quarters) for one position in a RecyclerView and then tags the adapter with
 * the first cached khatmah. onCreateView reads the position and sets up the list, onViewCreated
 * attaches the adapter, and each onResume starts a QuarterListPresenter load whose result reaches
 * showQuarters. showQuarters either reloads, when the first source at position 0 has no text, or
 * asks KhatmahsPresenter for its cache, whose result arrives in showKhatmahs. The host must
 * implement QuranIndexListener, which the adapter receives for item selections; onDetach clears it
 * and cancels the latest presenter.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.PlanSource;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.SuraJuzAdapter;
import com.talnerio.islamhouse.quran.presentation.repository.KhatmahRepository;
import com.talnerio.islamhouse.quran.presentation.repository.QuarterRepository;
import com.talnerio.islamhouse.quran.task.pool.PooledPresenterExecutor;
import com.talnerio.islamhouse.quran.presentation.threading.MainThreadExecutor;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahListView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahsView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.KhatmahsPresenter;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.QuarterListPresenter;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * {@link QuranIndexListener} interface.
 */
public class QuranIndexSuraJuzFragment extends BaseFragment implements KhatmahListView, KhatmahsView.KhatmahView {
    private static final String ARG_POSITION = "param1";
    /**
     * newInstance overwrites this on every call, so it holds only the most recently created
     * fragment.
     */
    private static QuranIndexSuraJuzFragment instance;
    private Khatamh firstKhatmah;

    /**
     * This stays 0 when the arguments lack a position; 0 also turns on the empty-source reload in
     * showQuarters.
     */
    private int position = 0;
    private RecyclerView recyclerView;
    private QuranIndexListener listener;
    private List<PlanSource> items;
    private ProgressDialog loadingDialog;
    private QuarterListPresenter presenter;
    private SuraJuzAdapter indexAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public QuranIndexSuraJuzFragment() {
    }

    /**
     * Only the position goes into the arguments bundle.
     */
    public static QuranIndexSuraJuzFragment newInstance(Khatamh firstKhatmah, int position) {
        instance = new QuranIndexSuraJuzFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quranindex_list, container, false);
        // The position is read here, so it is set before onResume starts the first load.
        readArguments();

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));


        }
        return view;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt(ARG_POSITION);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created once and kept across view recreations; on the first creation
        // items is still null until showQuarters supplies data.
        if (indexAdapter == null) {
            indexAdapter = new SuraJuzAdapter(getActivity(), items, listener);
        }
        // recyclerView is assigned only when the inflated root is a RecyclerView.
        recyclerView.setAdapter(indexAdapter);


    }


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof QuranIndexListener) {
            listener = (QuranIndexListener) context;

        } else {
            // Fails fast when the host cannot receive index selections.
            throw new RuntimeException(context.toString()
                    + " must implement OnQuranIndexFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // Only the presenter built by the most recent loadPresenter call is held here, so only
        // that one is cancelled.
        if (presenter != null) {
            presenter.cancelLoad();
        }
    }

    /**
     * Each call builds a new repository and presenter and replaces the presenter field. It passes
     * the current items and the position read from the arguments.
     */
    private void loadPresenter() {
        QuarterRepository repo = new QuarterRepository();
        repo.setActivity(getActivity());
        presenter = new QuarterListPresenter(
                PooledPresenterExecutor.getInstance(),
                MainThreadExecutor.getInstance(),
                repo,
                position, this, items);
        presenter.loadQuarters();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the quarters, so returning to the fragment refreshes the list.
        loadPresenter();
    }


    @Override
    public void showQuarters(List<PlanSource> quarters) {
        // A load that ends after onDetach (cancelLoad does not stop the task) is dropped.
        if (listener == null) {
            return;
        }
        // The list is kept so that a later reload receives the current items.
        items = quarters;
        indexAdapter.setItems(quarters);
        indexAdapter.notifyDataSetChanged();

        // At position 0, a first source whose text is null or "" triggers another full load, and
        // this repeats on each result until the text is filled.
        if (position == 0 && (quarters.get(0).getSource().text == null || quarters.get(0).getSource().text.equals(""))) {
            // first source not filled yet: load again
            loadPresenter();
        } else {

                // Once the quarters are usable, the cached khatmahs are requested; the result
                // comes back through showKhatmahs.
                KhatmahRepository repository = new KhatmahRepository(getActivity());
               new KhatmahsPresenter(PooledPresenterExecutor.getInstance(),
                        MainThreadExecutor.getInstance(), repository, this).loadCache();

        }
    }

    @Override
    public void showKhatmahs(List<Khatamh> khatmahs) {
        // A null or empty result leaves the adapter's khatmah unchanged.
        if (khatmahs != null && khatmahs.size() > 0) {
            firstKhatmah = khatmahs.get(0);
            indexAdapter.setKhatmah(firstKhatmah);
        }
    }

    @Override
    public void showKhatmah(Khatamh khatmah) {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showEmptyList() {

    }

    @Override
    public void hideProgress() {
        try {
            // The dialog is dismissed even when the fragment is no longer visible, and any
            // exception is swallowed so it never leaves this callback.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void showProgress() {

        // The dialog is created lazily once and reused.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        // The dialog is shown only while the fragment is visible and not already showing, and a
        // failure to show is ignored.
        if (!loadingDialog.isShowing() && isVisible()) {
            try {
                loadingDialog.show();
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void showKhatmahWithStatus(Khatamh khatmah, boolean isDownloadingNow) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface QuranIndexListener {

         /**
          * Passes the selected source, together with the first khatmah, to the host activity.
          */
         void onIndexItemSelected(Khatamh firstKhatmah, PlanSource item);
    }
}
