/*
 * Receives focus changes; canDuck is true only when quieter playback may continue.
 */
package com.talnerio.islamhouse.quran.service.util;

public interface AudioFocusCallback {
	public void	onFocusLost( boolean canDuck );
	public void	onFocusGained();
}
