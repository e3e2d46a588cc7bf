/*
 * Maps a Google Play services ConnectionResult error code to a localized message from the app's
 * string resources. The single static method switches on the code and returns the string matching
 * that failure. Any code not listed falls back to a generic unknown-error message. The only
 * constructor is private, so the method is always called statically.
 */
package com.garvitor.framework.android.location;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;
import com.garvitor.framework.android.R;

/**
 * Map error codes to message ids
 * 
 */
public class LocationServiceErrorMessages {

	// This class cannot be instantiated
	private LocationServiceErrorMessages() {
	}

	/**
	 * Returns error string for a error code, if error code is not known, returns
	 * the unknown error message
	 */
	public static String getErrorString(Context context, int errorCode) {

		// The context must be non-null, since its resources are fetched before the code is
		// checked.
		Resources resources = context.getResources();
		switch (errorCode) {

		case ConnectionResult.SERVICE_MISSING:
			return resources.getString(R.string.connection_error_missing);

		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			return resources.getString(R.string.connection_error_outdated);

		case ConnectionResult.SERVICE_DISABLED:
			return resources.getString(R.string.connection_error_disabled);

		case ConnectionResult.SIGN_IN_REQUIRED:
			return resources.getString(R.string.connection_error_sign_in_required);

		case ConnectionResult.INVALID_ACCOUNT:
			return resources.getString(R.string.connection_error_invalid_account);

		case ConnectionResult.RESOLUTION_REQUIRED:
			return resources.getString(R.string.connection_error_needs_resolution);

		case ConnectionResult.NETWORK_ERROR:
			return resources.getString(R.string.connection_error_network);

		case ConnectionResult.INTERNAL_ERROR:
			return resources.getString(R.string.connection_error_internal);

		case ConnectionResult.SERVICE_INVALID:
			return resources.getString(R.string.connection_error_invalid);

		case ConnectionResult.DEVELOPER_ERROR:
			return resources.getString(R.string.connection_error_misconfigured);

		case ConnectionResult.LICENSE_CHECK_FAILED:
			return resources.getString(R.string.connection_error_license_check_failed);

		// Any code without its own case lands here, so an unlisted code still yields a message.
		default:
			return resources.getString(R.string.connection_error_unknown);
		}
	}
}
