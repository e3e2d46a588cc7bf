package com.talnerio.islamhouse.quran.service.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Encapsulates the logic of requesting and abandoning the audio focus.
 *
 */
public class AudioFocusController implements AudioManager.OnAudioFocusChangeListener{
	AudioManager audioManager;
	AudioFocusCallback callback;
	
	public AudioFocusController( Context context, AudioFocusCallback callback ){
		audioManager = ( AudioManager ) context.getSystemService( Context.AUDIO_SERVICE);
		this.callback = callback;
	}
	
	public boolean abandonFocus(){
		// True only when the system answers AUDIOFOCUS_REQUEST_GRANTED.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus( this );
	}
	
	public boolean requestFocus(){
		// Returns false for any answer other than granted.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
	         // Use the music stream.
	         AudioManager.STREAM_MUSIC,
	         // Request permanent focus.
	         AudioManager.AUDIOFOCUS_GAIN);
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		// With no callback, every focus change is ignored.
		if( callback == null )
			return;
		
	    // Focus values not listed, such as AUDIOFOCUS_GAIN_TRANSIENT, fall through and do nothing.
	    switch (focusChange) {
	        case AudioManager.AUDIOFOCUS_GAIN:
	            // resume playback
	        	callback.onFocusGained();
	            break;
	        case AudioManager.AUDIOFOCUS_LOSS:
	            // Lost focus for an unbounded amount of time: stop playback and release media player
	        	callback.onFocusLost( false );
	            break;
	        // Reported the same way as permanent loss, so the callback can't tell the two apart.
	        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	            // Lost focus for a short time, but we have to stop
	            // playback. We don't release the media player because playback
	            // is likely to resume
	        	callback.onFocusLost( false );
	            break;
	        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	            // Lost focus for a short time, but it's ok to keep playing
	            // at an attenuated level
	        	callback.onFocusLost( true );
	            break;
	    }
	}
}
