/*
 * Reports a playback error to the MediaManager's callback as state 3; returning false lets
 * MediaPlayer also call the completion listener, which sends state 2.
 */
package com.ixredor.smartaudioguide.b;

import android.media.MediaPlayer;

import com.ixredor.smartaudioguide.c.AppLog;

class ErrorListener implements android.media.MediaPlayer.OnErrorListener {

	final MediaManager manager;

	ErrorListener(MediaManager manager) {
		this.manager = manager;
	}

	@Override
	public boolean onError(MediaPlayer mediaplayer, int i, int j) {
		AppLog.warn("MediaManager", "播放异常");
		manager.listener.onStateChanged(3);
		return false;
	}

}
