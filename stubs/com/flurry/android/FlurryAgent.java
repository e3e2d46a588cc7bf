/*
 * Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent), which no registry serves.
 * It holds only the members that the app calls and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
    }

    public static void onStartSession(Context context, String key) {
    }

    public static void onEndSession(Context context) {
    }
}
