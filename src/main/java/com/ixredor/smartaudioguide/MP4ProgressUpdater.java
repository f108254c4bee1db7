/*
 * Self-rescheduling runnable that refreshes MP4Activity's progress and reposts progressTask on
 * progressHandler every 1000 ms until it is removed.
 */
package com.ixredor.smartaudioguide;

final class MP4ProgressUpdater implements Runnable {

	final MP4Activity activity;

	MP4ProgressUpdater(MP4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.refreshProgress();
		activity.progressHandler.postDelayed(activity.progressTask, 1000);
	}

}
