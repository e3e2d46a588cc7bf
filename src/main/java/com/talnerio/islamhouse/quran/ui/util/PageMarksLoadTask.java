/*
 * Loads the coordinate rows for one or more pages on a background thread. It groups them into one
 * map per page, keyed by two integer columns joined with a colon. The page index comes from the
 * pager fragment in HomeActivity for the given tag and is resolved in the constructor. One
 * constructor records a touch event and page number, the other a start and end index.
 */
package com.talnerio.islamhouse.quran.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.data.PageIndex;
import com.talnerio.islamhouse.quran.model.PageCoordinate;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments.PagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageMarksLoadTask extends AsyncTask<Integer, Void, List<Map<String, List<PageCoordinate>>>> {
	protected String tag;
	protected boolean rangeMode;
	protected MotionEvent touchEvent;
	protected int pageNumber;
	protected int endIndex;
	protected int startIndex;

	private PageIndex dataSource = null;

	public PageMarksLoadTask(Context context, MotionEvent touchEvent, String tag, int pageNumber) {
		// This delegates to the range constructor for the data source lookup, then switches off
		// range mode, which that constructor had set.
		this(context, tag, 0, 0);
		this.touchEvent = touchEvent;
		rangeMode = false;
		this.pageNumber = pageNumber;
	}

	public PageMarksLoadTask(Context context, String tag, int start, int end) {
		startIndex = start;
		endIndex = end;
		rangeMode = true;

		this.tag = tag;
		dataSource = null;

		if (context != null && context instanceof HomeActivity) {
			Fragment contentFragment = ((HomeActivity) context).getSupportFragmentManager().findFragmentById(R.id.content_fragment);
			if (contentFragment instanceof PagerFragment) {
				dataSource = ((PagerFragment) contentFragment).getDatabaseFor(tag);
			}
		}
	}

	protected List<Map<String, List<PageCoordinate>>> doInBackground(Integer... params) {
		if (dataSource == null) {
			return null;
		}

		List<Map<String, List<PageCoordinate>>> results = null;

		if (params != null) {
			results = new ArrayList<Map<String,List<PageCoordinate>>>();
			// The output list holds one map per argument, in argument order.
			for (int p = 0; p < params.length; p++) {
				Cursor cursor = null;
				try{
				cursor = dataSource.getPageCoordinatesCursor(params[p]);

				// A single page without rows discards the whole batch, not just that page.
				if (cursor == null || !cursor.moveToFirst()) {
					// no coordinates for this page
					return null;
				} else {

				Map<String, List<PageCoordinate>> result = new HashMap<String, List<PageCoordinate>>();

				do {
					// A row whose columns 2 and 3 hold 7 and 12 lands under the key "7:12".
					String key = cursor.getInt(2) + ":" + cursor.getInt(3);
					List<PageCoordinate> vals = result.get(key);
					if (vals == null) {
						vals = new ArrayList<PageCoordinate>();
					}

					PageCoordinate previous = null;
					if (vals.size() > 0) {
						previous = vals.get(vals.size() - 1);
					}

					PageCoordinate pc = new PageCoordinate(cursor.getInt(1), cursor.getInt(4),
									cursor.getInt(5), cursor.getInt(6), cursor.getInt(7),
									cursor.getInt(8));
									
					if (previous != null && previous.getLine() == pc.getLine()) {
						previous.merge(pc);
					} else {
						vals.add(pc);
					}
					
					result.put(key, vals);
				} while (cursor.moveToNext());
				results.add(result);
				}
			}catch (Exception e) {
				// Any failure while reading also yields null for the whole batch.
				return null;
			}finally {
				//close cursor
				if (cursor != null) {
					try{
						cursor.close();
					}catch (Exception e2){
						// nothing
					}
				}
				}
			}
		}

		return results;
	}
}
