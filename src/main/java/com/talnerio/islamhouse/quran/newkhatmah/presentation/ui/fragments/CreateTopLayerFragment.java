/*
 * Inflates the fragment_create_top_layer layout and leaves the toolbar and action bar unchanged,
 * because each AbstractFragment hook returns at once.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnerio.islamhouse.quran.R;

public class CreateTopLayerFragment extends AbstractFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// Passes false so the fragment manager, not the inflater, attaches the view to the
		// container.
		View v = inflater.inflate(R.layout.fragment_create_top_layer, container, false);

        return v;
    }

    @Override
    public void configureToolbar()
    {
        return;
    }

	@Override
	protected void setupActionBar()
	{
        return;
	}

	@Override
	protected void restoreActionBar()
	{
        return;
	}
}
