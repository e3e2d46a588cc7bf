/*
 * Hosts three tabs (index, juz and marks) in a ViewPager driven by a SlidingTabLayout, opening on
 * the page passed to newInstance. Each page change records the page, updates HomeActivity's drawer
 * selection and rewrites the toolbar title. setupActionBar inflates the custom toolbar and keeps
 * its title view, which updateTitle needs, so it must have run before onViewCreated calls
 * updateTitle. The host must be a HomeActivity, because several methods cast getActivity() to it.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.IndexPagerAdapter;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.customviews.SlidingTabLayout;
import com.talnerio.islamhouse.quran.util.ArabicText;

public class FreeIndexFragment extends AbstractFragment
{
	public static int			defaultTab = 2;
	private ViewPager			pager;
	private SlidingTabLayout	tabLayout;
	private IndexPagerAdapter	pagerAdapter;
	/**
	 * The order of these titles sets the page order and must match the icon array passed to the
	 * adapter.
	 */
	private int[]				tabTitleResIds =
												{
	R.string.txt_title_index, R.string.juz, R.string.txt_title_marks				};
	private int					currentPage	= 0;
	private static FreeIndexFragment instance;
	public static int tabIndex = 0;
	/**
	 * Passes the starting page to the new fragment through the "param1" argument and also keeps
	 * the new fragment in the static instance field.
	 */
	public static FreeIndexFragment newInstance(int tabIndex) {
		FreeIndexFragment.instance = FreeIndexFragment.createWithPage(tabIndex);
		return FreeIndexFragment.instance ;
	}

	private static FreeIndexFragment createWithPage(int page)
	{
		FreeIndexFragment fragment = new FreeIndexFragment();
		Bundle args = new Bundle();
		args.putInt("param1", page);
		fragment.setArguments(args);
		return fragment;
	}

	public FreeIndexFragment()
	{
		return;
	}

    private TextView titleView;

    /**
     * Position 0 shows the free_reads title; any other position, including the juz tab, shows the
     * marks title.
     */
    private void updateTitle(int tabPosition) {
        if(tabPosition == 0) {
            titleView.setText(getActivity().getString(R.string.free_reads));
        } else {
            titleView.setText(getActivity().getString(R.string.marks));
        }
    }
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The starting page defaults to 0 when no arguments are set.
		if (getArguments() != null)
			currentPage = getArguments().getInt("param1");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_free_read_index, container, false);
		// Updates the drawer as soon as the view is created, using the starting page read in
		// onCreate.
		syncMenuSelection();
		return v;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		pager = (ViewPager) view.findViewById(R.id.pager);
		tabLayout = (SlidingTabLayout) view.findViewById(R.id.slide_tab_layout);
		// Gives the adapter three titles, a page count of 3 and one icon per page, in the same
		// order as tabTitleResIds.
		pagerAdapter = new IndexPagerAdapter(getActivity(), getChildFragmentManager(), new String[]
        {
            getActivity().getString(tabTitleResIds[0]),
            getActivity().getString(tabTitleResIds[1]),
            getActivity().getString(tabTitleResIds[2])
        }, 3,
        new int[] { R.drawable.free_drawable, R.drawable.ic_juz,R.drawable.bookmark_drawable});
		// The adapter is attached to the pager before it becomes the pager's adapter.
		pagerAdapter.attachViewPager(pager);
		pager.setAdapter(pagerAdapter);
		tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
        {
            @Override
            public int getIndicatorColor(int position)
            {
                return getResources().getColor(R.color.primary_color);
            }
        });

		// The starting page is set before the change listener is registered, so the listener does
		// not see it; that is why updateTitle is called directly here.
		pager.setCurrentItem(currentPage);
        updateTitle(currentPage);
		// The listener is registered on the tab layout rather than on the pager. It keeps
		// currentPage, the drawer and the title in step with the visible page.
		tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{

				currentPage = position;
				syncMenuSelection();
                updateTitle(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});

		// Binding the tabs to the pager comes last, after the adapter and the listener are in
		// place.
		tabLayout.setViewPager(pager);

	}

    /**
     * Page 0 selects the browse item in the drawer; every other page selects the marks item.
     */
    private void syncMenuSelection()
    {

        HomeActivity activity = (HomeActivity) getActivity();
        int menu = (currentPage==0) ? MainMenu.BROWSE_INDEX : MainMenu.MARKS_INDEX;
        activity.updateDrawerSelection(menu);
    }

	@Override
	public void configureToolbar()
	{
		// Keeps the toolbar from overlaying the content of this screen.
		HomeActivity act = (HomeActivity) getActivity();
		act.setToolbarOverlay(false);
	}

	@Override
	protected void setupActionBar()
    {

        // Inflates index_actionbar_view and keeps its title view for later updateTitle calls. It
        // starts with the free_reads title and installs the view with the green header.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View toolbar = inflater.inflate(R.layout.index_actionbar_view,null,false);
        titleView = (TextView) toolbar.findViewById(R.id.titleTV);
        titleView.setTypeface(ArabicText.getTypefaceForStyle(true));
        titleView.setText(getActivity().getString(R.string.free_reads));
        HomeActivity activity = (HomeActivity) getActivity();
		activity.setActionBarCustomView(toolbar, null, R.mipmap.menu_header_green, true);

	}

	@Override
	protected void restoreActionBar()
	{
		((HomeActivity)getActivity()).resetActionBar();
		return;
	}
}
