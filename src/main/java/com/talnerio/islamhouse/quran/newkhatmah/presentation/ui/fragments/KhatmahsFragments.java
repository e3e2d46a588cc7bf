/*
 * Shows a list of khatmahs as swipeable pages under a sliding tab strip, with one tab per khatmah
 * titled by its title. The arguments carry the list, a start position and an optional last-alarm
 * flag. onViewCreated reads them, mirrors the list and the position when the layout is
 * right-to-left, and then setupViews wires the adapter, the tabs and the page-selection rule. Two
 * lists are kept: khatmahs in display order and allKhatmahs in argument order, and
 * getCurrentKhatmahIndex maps the selected page from one order to the other by khatmah id.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.KhatmahFragmentAdapter;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.customviews.SlidingTabLayout;

import java.util.ArrayList;

/**
 * Use the {@link KhatmahsFragments#newInstance} factory method to
 * create an instance of this fragment.
 */
public class KhatmahsFragments extends AbstractFragment{
    // the fragment initialization parameters
    private static final String ARG_KHATMAHS = "param1";
    private static final String ARG_POSITION = "param2";
    private static final String ARG_SHOW_LAST_ALARM = "param3";

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private CharSequence[] tabTitles;
    private KhatmahFragmentAdapter pagerAdapter;
    private boolean rightToLeft;
    private ArrayList<Khatamh> khatmahs;
    private ArrayList<Khatamh> allKhatmahs;
    private boolean showLastAlarm;

    /**
     * Leaves the last-alarm key unset, so onViewCreated reads false for it and shows no toast.
     */
    public static KhatmahsFragments newInstance(ArrayList<Khatamh> khatmahs, int position) {
        KhatmahsFragments fragment = new KhatmahsFragments();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_KHATMAHS, khatmahs);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }
    public static KhatmahsFragments newInstance(ArrayList<Khatamh> khatmahs, int position, boolean showLastAlarm) {
        KhatmahsFragments fragment = new KhatmahsFragments();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_KHATMAHS, khatmahs);
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_SHOW_LAST_ALARM, showLastAlarm);
        fragment.setArguments(args);
        return fragment;
    }

    public KhatmahsFragments() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Index of the accepted page in display order. It is set from the arguments, mirrored for
     * right-to-left layouts and updated only when a selection passes the pace check.
     */
    private int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This must be known before onViewCreated, because the reversal there depends on it;
        // isGravityLeft false means right-to-left.
        rightToLeft = !getResources().getBoolean(R.bool.isGravityLeft);
        return inflater.inflate(R.layout.fragment_khatmahs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            khatmahs = getArguments().getParcelableArrayList(ARG_KHATMAHS);
            // The reversal below builds a new list instead of changing this one in place, so
            // allKhatmahs keeps argument order.
            allKhatmahs = getArguments().getParcelableArrayList(ARG_KHATMAHS);
            currentPosition = getArguments().getInt(ARG_POSITION);
            showLastAlarm = getArguments().getBoolean(ARG_SHOW_LAST_ALARM);
        }

        ((HomeActivity) getActivity()).updateDrawerSelection(MainMenu.KHATMAT_INDEX);



        // Mirrors the list so the first khatmah sits at the right edge. The start index is
        // mirrored too: with 5 items and position 1, 5 - 1 - 1 = 3, so the same khatmah stays
        // selected.
        if (khatmahs != null && rightToLeft) {
            //reverse
            ArrayList<Khatamh> reversed = new ArrayList<>(khatmahs.size());
            for (int i = khatmahs.size() - 1; i >= 0; i--) {
                reversed.add(khatmahs.get(i));
            }
            currentPosition = khatmahs.size() - currentPosition-1;
            khatmahs = reversed;

        }

        // This runs after the reversal, so the titles and the adapter see the display order.
        setupViews(view);

        if (showLastAlarm) {
            Toast.makeText(getContext(), getResources().getString(R.string.last_alarm), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    private void setupViews(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.vp);
        tabLayout = (SlidingTabLayout) v.findViewById(R.id.tab_layout1);
        tabTitles = buildTabTitles();
        // The number of titles is passed as the page count, so pages and tabs stay one-to-one.
        pagerAdapter = new KhatmahFragmentAdapter(this, khatmahs, getChildFragmentManager(), tabTitles, tabTitles.length);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setTextViewColorize(R.color.blue_colorize_tab);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {

                return androidx.core.content.ContextCompat.getColor(getActivity(), R.color.primary_color);
            }
        });

        // The start page is set before the tab listener is registered, so the pace check below
        // does not apply to it.
        viewPager.setCurrentItem(currentPosition);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A khatmah whose pace is 4 is refused: the pager jumps back to currentPosition,
                // which is unchanged. For example, if page 2 is current and page 3 has pace 4,
                // swiping to 3 returns to 2.
                if (khatmahs.get(position).getPace() == 4) { // this page cannot be selected
                    viewPager.setCurrentItem(currentPosition); // navigate back
                } else {
                    currentPosition = position;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }


        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();

    }

    private CharSequence[] buildTabTitles() {
        // Concatenating with "" turns a null title into the text "null".
        String[] result = new String[khatmahs.size()];
        for (int i = 0; i < khatmahs.size(); i++) {
            result[i] = "" + khatmahs.get(i).getTitle();
        }
        return result;
    }

    @Override
    public void setupToolbar() {
        ((HomeActivity) getActivity()).setToolbarOverlay(false);
    }

    /**
     * Finds the current khatmah's id in allKhatmahs and returns that argument-order index, or 0
     * when no id matches. For example, with 3 items in right-to-left mode, display index 0 holds
     * the last original item, so the method returns 2.
     */
    public int getCurrentKhatmahIndex() {
        for (int i = 0; i < allKhatmahs.size(); i++) {
            if(allKhatmahs.get(i).getKhatmahId() == khatmahs.get(currentPosition).getKhatmahId()){
                return i;
            }

        }
        return 0;
    }

    /**
     * The list stays in argument order whatever the layout direction.
     */
    public ArrayList<Khatamh> getAllKhatmahs(){
        return allKhatmahs;

    }
}
