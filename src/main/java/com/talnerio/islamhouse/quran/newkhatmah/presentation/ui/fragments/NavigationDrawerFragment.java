/*
 * Hosts the navigation drawer: a RecyclerView of the MainMenu items, plus drawer open and close
 * control and a progress dialog for the khatmahs view callbacks. The host must implement
 * NavigationListener, which onAttach checks and the adapter receives for item clicks. onCreate
 * reads the column count and the learned-drawer preference; the host then calls setUp with the
 * drawer layout and toolbar, and setUp relies on both values. The drawer side follows the
 * isGravityLeft resource: left when it is true, right otherwise.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.NavigationAdapter;
import com.talnerio.islamhouse.quran.presentation.repository.KhatmahRepository;
import com.talnerio.islamhouse.quran.task.pool.PooledPresenterExecutor;
import com.talnerio.islamhouse.quran.presentation.threading.MainThreadExecutor;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.KhatmahsView;
import com.talnerio.islamhouse.quran.presentation.view.khatmah.impl.KhatmahsPresenter;

import java.util.List;

public class NavigationDrawerFragment extends BaseFragment implements KhatmahsView.KhatmahView {


    /**
     * A value of 1 or less gives a vertical list; a larger value gives a grid with that many
     * columns.
     */
    private int columnCount = 1;
    private NavigationListener navigationListener;
    /**
     * This is true when onCreate received saved state, and it stops setUp from opening the drawer
     * automatically after a recreation.
     */
    private boolean savedStateRestored;
    private View drawerView;
    private DrawerLayout drawerLayout;
    private boolean userLearnedDrawer;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

    private NavigationAdapter navigationAdapter;

    private Dialog loadingDialog;

    public NavigationDrawerFragment() {
    }


    /**
     * Call this after onCreate, because it reads userLearnedDrawer and savedStateRestored.
     * fragmentId is the id of the drawer view inside the activity.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.drawerLayout = drawerLayout;
        this.drawerView = getActivity().findViewById(fragmentId);
        drawerToggle = new  androidx.appcompat.app.ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The preference is written only on the first open, because the flag is set here
                // as well.
                if (!userLearnedDrawer) {
                    //user is aware of drawer
                    userLearnedDrawer = true;
                    AppSettings.getInstance().putBoolean(getString(R.string.pref_user_learned_drawer), true);
                }

                // Makes the activity rebuild its options menu now that the drawer is open.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

            }

            // The empty body replaces the toggle's closed callback, so nothing happens here when
            // the drawer closes.
            @Override
            public void onDrawerClosed(View drawerView) {
            }
        };

        // On a first run that is not a restore, the drawer opens once. The preference is stored as
        // true right away, so later creations skip this even if the user never opens the drawer.
        if (!userLearnedDrawer && !savedStateRestored) {
            drawerLayout.openDrawer(drawerView);
            // user never opened drawer never see it
            AppSettings.getInstance().putBoolean(getString(R.string.pref_user_learned_drawer), true);
        }
        drawerLayout.addDrawerListener(drawerToggle);
        // The sync is posted to run after the current main-thread work, so the toggle indicator
        // reflects the drawer state, including the automatic open above.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    private boolean isDrawerOpenForGravity(boolean leftToRight) {
        return drawerLayout.isDrawerOpen(leftToRight ? Gravity.LEFT : Gravity.RIGHT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive menu selections.
        if (context instanceof NavigationListener) {
            navigationListener = (NavigationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNavigationListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A bundle without "column-count" yields 0, which still selects the list layout.
            columnCount = getArguments().getInt("column-count");
        }

        userLearnedDrawer = AppSettings.getInstance().getBoolean(getString(R.string.pref_user_learned_drawer), false);
        if (savedInstanceState != null) {
            savedStateRestored = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }


            // The adapter receives the listener captured in onAttach, so clicks go straight to the
            // host.
            navigationAdapter = new NavigationAdapter(MainMenu.items, navigationListener);
            recyclerView.setAdapter(navigationAdapter);
        }
        return view;
    }

    @Override
    public void onDetach() {
        // The host reference is dropped so the detached fragment does not hold it.
        navigationListener = null;
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a new repository and a presenter bound to this fragment as its view.
        KhatmahRepository repository = new KhatmahRepository(getActivity());
        KhatmahsPresenter presenter = new KhatmahsPresenter(PooledPresenterExecutor.getInstance(),
                MainThreadExecutor.getInstance(),
                repository,
                this);

    }

    @Override
    public void showKhatmahs(List<Khatamh> khatmahs) {

        // This requires onCreateView to have created navigationAdapter.
        navigationAdapter.setKhatmahs(khatmahs);
    }

    @Override
    public void showKhatmah(Khatamh khatmah) {


    }

    @Override
    public void showEmptyState() {

    }

    public void setSelectedItem(int position) {
        // Marks the item and then redraws the whole list, so the old selection is cleared visually
        // too.
        navigationAdapter.selectItem(position);
        navigationAdapter.notifyDataSetChanged();
    }

    @Override
    public void showProgress() {
        // The dialog is created lazily once and reused; show is skipped while it is already
        // visible.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideProgress() {

        // This is safe to call before showProgress, because a dialog that was never created is
        // ignored.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showKhatmahWithStatus(Khatamh khatmah, boolean isDownloadingNow) {

    }

    public boolean isDrawerOpen(){
        // This re-reads the gravity resource on each call, so the answer matches the side setUp
        // uses.
        boolean leftToRight = getResources().getBoolean(R.bool.isGravityLeft);
        return drawerLayout.isDrawerOpen(leftToRight ? Gravity.LEFT : Gravity.RIGHT);

    }

    /**
     * Closes the drawer on the configured side if it is open, otherwise opens it.
     */
    public void toggleDrawer(){
        boolean leftToRight = getResources().getBoolean(R.bool.isGravityLeft);
        if (isDrawerOpenForGravity(leftToRight)) {
            drawerLayout.closeDrawer(leftToRight ? Gravity.LEFT : Gravity.RIGHT);
        } else {
            drawerLayout.openDrawer(leftToRight ? Gravity.LEFT : Gravity.RIGHT);

        }
    }

    /**
     * Carries the selected menu item, together with a khatmah, to the host activity.
     */
    public interface NavigationListener {
        void onItemSelected(Khatamh khatmah, MainMenu.MenuItem item);
    }
}
