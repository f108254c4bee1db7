/*
 * Sets MP4Activity.seekBarReleased to false while the user drags the bar and back to true on
 * release. It seeks the video to the bar's progress, as a percentage, only during a drag.
 */
package com.ixredor.smartaudioguide;

import android.widget.SeekBar;

final class MP4SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final MP4Activity activity;

	MP4SeekBarListener(MP4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		activity.seekBarReleased = true;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		activity.seekBarReleased = false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress changes that arrive while the bar is released, such as ones set by code, do not
		// seek.
		if (!activity.seekBarReleased) {
			activity.videoPlayer.seekToPercent(progress);
		}
	}

}
