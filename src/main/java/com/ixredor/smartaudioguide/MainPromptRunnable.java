/*
 * Plays the bundled asset please.mp3 through a new MediaPlayer, but only while MainActivity's
 * mediaManager is not playing. The listeners it attaches log the outcome and release the player.
 * Any failure while opening or preparing the asset is logged and the prompt is skipped.
 */
package com.ixredor.smartaudioguide;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixredor.smartaudioguide.c.AppLog;

final class MainPromptRunnable implements Runnable {

	final MainActivity activity;

	MainPromptRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.mediaManager.isPlaying()) {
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
						.setOnCompletionListener(new MainPromptCompletionListener(this));
				mediaPlayer
						.setOnErrorListener(new MainPromptErrorListener(this));
				mediaPlayer.start();
			} catch (Exception e) {
				AppLog.error("MainActivity", e);
			}
		}

	}

}
