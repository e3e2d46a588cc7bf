/*
 * Shows the user's khatmahs in a RecyclerView on the home screen and puts a banner with the
 * current language name in the hosting HomeActivity's toolbar. Once the view exists, onViewCreated
 * builds a KhatmahsPresenter with this fragment as its view and asks it to load the cache. A list
 * passed to showKhatmahs is filtered and wrapped in a new KhatmahAdapter. The instance is retained
 * across configuration changes, so an adapter left over from an earlier view is released first.
 * The activity reference is held only between onAttach and onDetach, and the toolbar methods
 * depend on it.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.KhatmahAdapter;
import com.talnerio.islamhouse.quran.task.pool.PooledPresenterExecutor;
import com.talnerio.islamhouse.quran.presentation.repository.KhatmahRepository;
import com.talnerio.islamhouse.quran.presentation.threading.MainThreadExecutor;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahsView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.KhatmahsPresenter;
import com.talnerio.islamhouse.quran.util.ArabicText;
import com.garvitor.framework.android.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment reports back to the presenter through the KhatmahsView.KhatmahView callbacks, and
 * the toolbar hooks come from AbstractFragment.
 */
public class HomeFragment extends AbstractFragment implements KhatmahsView.KhatmahView {
    /**
     * Set in onAttach and cleared in onDetach, so the toolbar methods must run only while the
     * fragment is attached.
     */
    private HomeActivity homeActivity;
    private KhatmahsPresenter presenter;
    private RecyclerView recyclerView;
    private KhatmahAdapter adapter;
    /**
     * No method here creates the dialog, so hideProgress has to allow for null.
     */
    private ProgressDialog progressDialog;

    @Override
    public void showProgress() {

    }

    /**
     * Interface definition for fragment interaction
     */
    public interface InteractionListener {
    }

    /**
     * No arguments are put in a bundle, so the fragment needs no extra state when it is created.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * A new adapter is built on each call, so the activity passed in must be a HomeActivity or the
     * cast throws ClassCastException.
     */
    private void showAdapter(ArrayList<Khatamh> khatmahArrayList) {
        adapter = new KhatmahAdapter(getActivity(), (HomeActivity) getActivity(), khatmahArrayList);
        recyclerView.setAdapter(adapter);
    }

    private ArrayList<Khatamh> loadKhatmahs(){
        return null;
    }

    @Override
    public void showEmptyState() {
        loadKhatmahs();
    }

    @Override
    public void showKhatmah(Khatamh khatamah) {

    }

    @Override
    public void showKhatmahWithStatus(Khatamh khatamah, boolean state) {

    }

    @Override
    public void showKhatmahs(List<Khatamh> khatmahs) {
        // The cast requires the presenter to pass an ArrayList, and it throws ClassCastException
        // for any other List. khatmahs and khatmahList are the same object, so removing items
        // through the iterator also shortens the list that goes to showAdapter.
        ArrayList<Khatamh> khatmahList = (ArrayList<Khatamh>) khatmahs;
        if (KhatmahAdapter.isAllAdded(khatmahList)){
            // remove khatmahs with pace 3 once all are added
            Iterator<Khatamh> iterator = khatmahs.iterator();
            while (iterator.hasNext()) {
                // Items are compared by their pace value against the literal 3, and matches are
                // removed in place through the iterator so that no ConcurrentModificationException
                // occurs.
                if (iterator.next().getPace() == 3) {
                    iterator.remove();
                }
            }
        }
        showAdapter(khatmahList);
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    @Override
    protected void setupTopBanner() {
        prepareToolbar();

        // The language index read from the settings picks an entry from the
        // language_short_discription array. The index must be within that array's bounds, or an
        // ArrayIndexOutOfBoundsException is thrown.
        AppSettings settings = AppSettings.getInstance();
        int languageIndex = settings.findLanguageIndex(getContext());
        String[] listLanguages = getActivity().getResources().getStringArray(R.array.language_short_discription);
        String selectedLanguage = listLanguages[languageIndex];
        LayoutInflater li = LayoutInflater.from(getActivity());
        View bannerView = li.inflate(R.layout.home_top_banner, null, false);

        ((TextView) bannerView.findViewById(R.id.languageName)).setText(selectedLanguage);

        // If the bold Arabic typeface is not available, the TextView keeps its default font.
        Typeface boldTypeface = ArabicText.getTypeface(Typeface.BOLD);
        if (boldTypeface != null)
            ((TextView) bannerView.findViewById(R.id.languageName)).setTypeface(boldTypeface);
        // Replaces the reset action bar with the inflated banner, so prepareToolbar has to run
        // first, as it does above.
        homeActivity.setActionBarCustomView(bannerView, null, R.mipmap.menu_home, false);
    }

    @Override
    public void applyTransparentToolbar() {
        // Uses the activity from getActivity for the overlay and the stored homeActivity for the
        // colour, and while attached both refer to the same host.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.setToolbarOverlay(true);
        homeActivity.setToolbarColor(homeActivity.getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void prepareToolbar() {
        homeActivity.resetActionBar();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement InteractionListener and also be a HomeActivity, because the cast
        // on the next line would otherwise throw ClassCastException.
        if (context instanceof InteractionListener) {
            homeActivity = (HomeActivity) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnTestFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so adapter and presenter survive while
        // the views are rebuilt. This is why onViewCreated releases the old adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.qraasListItems);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        LinearLayout.LayoutParams llparams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();

        // Narrows the list to two thirds of the display width, for example 1080 px * 2 / 3 = 720
        // px. The cast requires the RecyclerView's parent to be a LinearLayout.
        llparams.width = DeviceUtils.getDisplayWidth(getActivity()) * 2 / 3;
        recyclerView.setLayoutParams(llparams);

        ((HomeActivity) getActivity()).updateDrawerSelection(MainMenu.HOME_INDEX);
        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity so the retained fragment does not keep a destroyed activity alive.
        homeActivity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //  Release old adapter and views
        if (adapter != null)
            adapter.release();
        // Clearing the field and detaching the adapter from the new RecyclerView leaves no stale
        // adapter until showAdapter sets one again.
        adapter = null;
        recyclerView.setAdapter(null);

        // init presenter
        presenter = new KhatmahsPresenter(PooledPresenterExecutor.getInstance(), MainThreadExecutor.getInstance(),
                new KhatmahRepository(getActivity()), this);
        // The presenter gets a pooled background executor, a main-thread executor, a repository
        // bound to the activity, and this fragment as the view it reports to.
        presenter.loadCache();
    }
}
