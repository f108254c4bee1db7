/*
 * Reacts to state codes from the MP4 player. Code 1 restarts the progress task and shows the pause
 * button. Codes 2 and 3 reset the progress view, show the play button, advance the playback queue
 * and restart the idle timer. Other codes are ignored.
 */
package com.ixredor.smartaudioguide;

import android.view.View;

import com.ixredor.smartaudioguide.b.MediaCallback;

final class MP4PlaybackStateListener implements MediaCallback {

	final MP4Activity activity;

	MP4PlaybackStateListener(MP4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onStateChanged(int stateCode) {
		switch (stateCode) {
		case 1:
			// Removing any pending run before posting keeps a single progress loop alive.
			activity.progressHandler.removeCallbacks(activity.progressTask);
			activity.progressHandler.post(activity.progressTask);
			activity.playButton.setVisibility(View.INVISIBLE);
			activity.pauseButton.setVisibility(View.VISIBLE);
			break;

		case 2:
		case 3:
			activity.resetProgressView();
			activity.progressHandler.removeCallbacks(activity.progressTask);
			activity.playButton.setVisibility(View.VISIBLE);
			activity.pauseButton.setVisibility(View.INVISIBLE);
			activity.playbackQueue.advance();
			activity.idleHandler.removeCallbacks(activity.idleTimeoutTask);
			// The idle task is rescheduled for 180000 ms (three minutes) after each stop or end.
			activity.idleHandler.postDelayed(activity.idleTimeoutTask, 180000);
			break;
		}
	}

}
