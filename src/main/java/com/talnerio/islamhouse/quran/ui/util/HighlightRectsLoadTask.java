/*
 * Looks up bounding rectangles for a batch of integer keys off the main thread. It uses the page
 * index that the pager fragment hosted in HomeActivity holds for a given tag.
 */
package com.talnerio.islamhouse.quran.ui.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageIndex;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.PagerFragment;

public class HighlightRectsLoadTask extends AsyncTask<Integer, Void, Rect[]> {
	private PageIndex dataSource = null;

	public HighlightRectsLoadTask(Context context, String tag) {
		// The data source is resolved here, on the constructing thread. Any other context or
		// fragment leaves it null, and the task then yields null.
		if (context != null && context instanceof HomeActivity) {
			Fragment contentFragment = ((HomeActivity) context).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
			if (contentFragment instanceof PagerFragment) {
				dataSource = ((PagerFragment) contentFragment).getDatabaseFor(tag);
			}
		}
	}

	@Override
	protected Rect[] doInBackground(Integer... params) {
		if (params == null || dataSource == null) {
			return null;
		}

		// Results line up by position with the arguments, one getBounds call each.
		Rect[] results = new Rect[params.length];
		for (int i = 0; i < params.length; i++) {
			results[i] = dataSource.getBounds(params[i]);
		}

		return results;
	}

}
