/*
 * Registered only for type4 playback; its empty onPrepared leaves starting the player to
 * MediaManager and VideoSizeListener.
 */
package com.ixredor.smartaudioguide.b;

import android.media.MediaPlayer;

class PreparedListener implements android.media.MediaPlayer.OnPreparedListener {

	final MediaManager manager;

	PreparedListener(MediaManager manager) {
		this.manager = manager;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	}
}
