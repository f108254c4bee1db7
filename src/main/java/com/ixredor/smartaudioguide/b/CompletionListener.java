/*
 * Forwards the end of playback to the MediaManager's current callback as state 2; the callback is
 * read when playback ends.
 */
package com.ixredor.smartaudioguide.b;

import android.media.MediaPlayer;

class CompletionListener implements
		android.media.MediaPlayer.OnCompletionListener {
	final MediaManager manager;

	CompletionListener(MediaManager manager) {
		this.manager = manager;
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		manager.listener.onStateChanged(2);
	}
}
