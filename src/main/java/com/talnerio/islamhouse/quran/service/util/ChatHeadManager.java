/*
 * A lazily created shared instance that starts ChatHeadService with a list of khatmahs and the
 * index to open. It starts the service only when the app may draw overlays.
 */
package com.talnerio.islamhouse.quran.service.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.services.ChatHeadService;
import com.talnerio.islamhouse.quran.util.ChannelRegistry;

import java.util.ArrayList;

public class ChatHeadManager {
    private Context context;
    private static ChatHeadManager instance;
    public static String EXTRA_MSG = "extra_msg";

    private ChatHeadManager(Context context) {
        this.context = context;
    }


    public static boolean canDrawOverlays(Context context) {
        // Below API 23 overlay permission is granted at install time, so the check returns true
        // there. From API 23 the runtime setting decides.
        if (Build.VERSION.SDK_INT < 23) return true;
        return Settings.canDrawOverlays(context);

    }

    public static ChatHeadManager getInstance(Context context) {
        // Only the first caller's context is kept; contexts passed in later calls are ignored.
        if (instance == null) instance = new ChatHeadManager(context);
        return instance;
    }

    private void startChatHead(ArrayList<Khatamh> list, int openKhatmah) {
        Intent intent = new Intent(context, ChatHeadService.class);
        intent.putParcelableArrayListExtra("EXTRA_KHATMAH", list);
        intent.putExtra("EXTRA_KHATMAH_INDEX", openKhatmah);
        ChannelRegistry.startServiceCompat(context, intent);
    }

    /**
     * When overlays are not allowed, the call does nothing and reports nothing.
     */
    public void showChatHead(ArrayList<Khatamh> list, int openKhatmah) {
        if (canDrawOverlays(context)) {
            startChatHead(list, openKhatmah);
        }
    }

}
