/*
 * Lists the help questions and answers from string resource arrays in a RecyclerView and marks the
 * help item in HomeActivity's drawer. onCreateView stores the host HomeActivity, and
 * onViewCreated, onStart, onStop and setupActionBar read that field, so they rely on onCreateView
 * having run first. An analytics session is opened in onStart and closed in onStop. Clicks on help
 * items do nothing.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.domain.models.MainMenu;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.adapters.HelpAdapter;
import com.talnerio.islamhouse.quran.util.ArabicText;

import java.util.Arrays;

public class HelpFragment extends AbstractFragment implements HelpAdapter.OnHelpClickListener
{
	/**
	 * Set in onCreateView; it is null until then.
	 */
	private HomeActivity activity;

	/**
	 * Inflates help_layout and gives the adapter the questions and answers arrays as two separate
	 * lists, with this fragment as the click listener.
	 */
	private View createContentView(LayoutInflater inflater)
	{

		RecyclerView rcHelp;

		View v = inflater.inflate(R.layout.help_layout, null);
		HelpAdapter helpAdapter = new HelpAdapter(activity,
												  Arrays.asList(activity.getResources().getStringArray(R.array.questions)),
												  Arrays.asList(activity.getResources().getStringArray(R.array.answers)),
												  this);
		rcHelp = (RecyclerView) v.findViewById(R.id.lst_help);
		rcHelp.setAdapter(helpAdapter);

		return v;
	}

	@Override
	public void configureToolbar()
	{
		HomeActivity act = (HomeActivity) getActivity();
		act.setToolbarOverlay(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container,
							 Bundle savedInstanceState)
	{

		activity = (HomeActivity) getActivity();
		return createContentView(inflater);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Highlights the help entry in the drawer once the view exists.
		activity.updateDrawerSelection(MainMenu.HELP_INDEX);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Opens a Flurry session for the host activity; onStop ends it, so each start is paired
		// with a stop.
		FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(activity);
	}

	/**
	 * Inflates the title view, sets it bold, white and to the help text, and installs it with the
	 * blue header image.
	 */
	@Override
	protected void setupActionBar()
	{
		Typeface boldTypeface = ArabicText.getTypefaceForStyle(true);
		final TextView titleView = (TextView) LayoutInflater.from(activity)
																   .inflate(R.layout.create_khatmah_title,
																			null,
																			false);
		titleView.setTypeface(boldTypeface);
		titleView.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
		titleView.setText(activity.getResources().getString(R.string.help_item));

		activity.setActionBarCustomView(titleView, null, R.mipmap.menu_header_blue, true);
	}

	@Override
	protected void restoreActionBar()
	{
	}

	@Override
	public void onItemClick(HelpAdapter.HelpItem item)
	{
	}
}
