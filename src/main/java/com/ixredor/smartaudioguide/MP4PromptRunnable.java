/*
 * Plays the bundled asset please.mp3 through a new MediaPlayer, but only while the video player is
 * not playing. The listeners it attaches log the outcome and release the player. Any failure while
 * opening or preparing the asset is logged and the prompt is skipped.
 */
package com.ixredor.smartaudioguide;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixredor.smartaudioguide.c.AppLog;

final class MP4PromptRunnable implements Runnable {

	final MP4Activity activity;

	MP4PromptRunnable(MP4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.videoPlayer.isPlaying()) {
			try {
				MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.reset();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				AssetFileDescriptor afd = activity.getAssets().openFd(
						"please.mp3");
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
				afd.close();
				// prepare() is synchronous, so the calling thread waits until the asset is ready
				// to play.
				mediaPlayer.prepare();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer
						.setOnCompletionListener(new MP4PromptCompletionListener(this));
				mediaPlayer
						.setOnErrorListener(new MP4PromptErrorListener(this));
				mediaPlayer.start();
			} catch (Exception e) {
				AppLog.error("MP4Activity", e);
			}
		}

	}

}
