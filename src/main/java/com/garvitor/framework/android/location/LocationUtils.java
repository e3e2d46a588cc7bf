package com.garvitor.framework.android.location;

import android.content.Context;
import android.location.Location;

import com.garvitor.framework.android.R;
import com.garvitor.framework.android.app.AbstractApplication;

/**
 * Defines App constants
 * 
 */
public final class LocationUtils {

	// A fast frequency ceiling in seconds
	public static final int FAST_CEILING_IN_SECONDS = 1;
	// Milliseconds per second
	public static final int MILLISECONDS_PER_SECOND = 1000;

	// A fast ceiling of update intervals in milliseconds
	public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND * FAST_CEILING_IN_SECONDS;

	// A place to cache request parameters
	public static final String KEY_UPDATES_REQUESTED = "KEY_UPDATES_REQUESTED";

	/**
	 * Used only through UPDATE_INTERVAL_IN_MILLISECONDS below, so 5 seconds becomes 5 * 1000 =
	 * 5000 ms.
	 */
	public static final int UPDATE_INTERVAL_IN_SECONDS = 5;

	// Update frequency in milliseconds
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND
			* UPDATE_INTERVAL_IN_SECONDS;

	// A request to connect to Location Services
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	// The name of the application's shared preferences.
	public static final String SHARED_PREFERENCES = AbstractApplication.getApplication().getPackageName()
			+ "_preferences";

	// Tag for application
	public static final String APPTAG = "Location";

	/**
	 * This is a new instance distinct from the literal, so compare it with equals, not ==.
	 */
	public static final String EMPTY_STRING = new String();

	public static String getLatLng(Context context, Location currentLocation) {

		// A null location gives the empty string rather than null, so the result can be shown
		// directly.
		if (currentLocation != null) {
			// The format resource receives latitude and longitude as doubles, in that order.
			return context.getString(R.string.latitude_longitude,
					currentLocation.getLatitude(), currentLocation.getLongitude());
		}
		else {
			return EMPTY_STRING;
		}
	}
}
