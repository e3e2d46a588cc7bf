/*
 * Turns system audio broadcasts into AudioService commands. A headset becoming disconnected
 * ("becoming noisy") sends PAUSE. Media button key presses are mapped to app action strings and
 * the service is started through ChannelRegistry.startServiceCompat.
 */
package com.talnerio.islamhouse.quran.service.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talnerio.islamhouse.quran.service.AudioService;
import com.talnerio.islamhouse.quran.util.ChannelRegistry;

public class AudioIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)){
        //pause playing audio when headset is disconnected
            Intent serviceIntent = new Intent(context, AudioService.class);
            serviceIntent.setAction("com.talnerio.islamhouse.quran.action.PAUSE");
            ChannelRegistry.startServiceCompat(context, serviceIntent);
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            Bundle extras = intent.getExtras();
            KeyEvent keyEvent = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
            // Each button press arrives as a down event and an up event. Acting only on
            // ACTION_DOWN sends one command per press instead of two.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                return;
            Intent serviceIntent = null;
            switch (keyEvent.getKeyCode()) {
                // The headset hook and the play/pause key share the PLAYBACK action, while the
                // separate play and pause keys send PLAY and PAUSE.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    serviceIntent = new Intent(context, AudioService.class);
                    serviceIntent.setAction("com.talnerio.islamhouse.quran.action.PLAYBACK");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    serviceIntent = new Intent(context, AudioService.class);
                    serviceIntent.setAction("com.talnerio.islamhouse.quran.action.PLAY");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    serviceIntent = new Intent(context, AudioService.class);
                    serviceIntent.setAction("com.talnerio.islamhouse.quran.action.PAUSE");
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    serviceIntent = new Intent(context, AudioService.class);
                    serviceIntent.setAction("com.talnerio.islamhouse.quran.action.STOP");
                    break;
                // The next key maps to SKIP and the previous key maps to REWIND.
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    serviceIntent = new Intent(context, AudioService.class);
                    serviceIntent.setAction("com.talnerio.islamhouse.quran.action.SKIP");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    serviceIntent = new Intent(context, AudioService.class);
                    serviceIntent.setAction("com.talnerio.islamhouse.quran.action.REWIND");
                    break;
            }
            ChannelRegistry.startServiceCompat(context, serviceIntent);
        }
    }
}
