/*
 * Fits a video into the box set on MediaManager once per play, keeping its aspect ratio, then
 * starts playback.
 */
package com.ixredor.smartaudioguide.b;

import android.media.MediaPlayer;

class VideoSizeListener implements
		android.media.MediaPlayer.OnVideoSizeChangedListener {

	final MediaManager manager;

	VideoSizeListener(MediaManager manager) {
		this.manager = manager;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (!manager.videoFixed) {
			// For a 720×1280 box and a 1280×720 video, widthRatio 0.5625 is the smaller, so the
			// surface becomes 720×405.
			float widthRatio = manager.videoWidth * 1.0f / width;
			float heightRatio = manager.videoHeight * 1.0f / height;
			if (widthRatio > heightRatio) {
				manager.surfaceHolder.setFixedSize((int) (heightRatio * width),
						manager.videoHeight);
			} else {
				manager.surfaceHolder.setFixedSize(manager.videoWidth,
						(int) (widthRatio * height));
			}
			manager.player.start();
			manager.videoFixed = true;
		}
	}
}
