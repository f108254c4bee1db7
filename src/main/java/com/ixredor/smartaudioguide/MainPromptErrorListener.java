/*
 * Error listener for the prompt sound. It only logs a warning and returns false, so MediaPlayer
 * goes on to call the completion listener, which releases the player.
 */
package com.ixredor.smartaudioguide;

import android.media.MediaPlayer;

import com.ixredor.smartaudioguide.c.AppLog;

final class MainPromptErrorListener implements
		MediaPlayer.OnErrorListener {

	final MainPromptRunnable promptTask;

	MainPromptErrorListener(MainPromptRunnable promptTask) {
		this.promptTask = promptTask;
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		AppLog.warn("MainActivity", "提示声音播放异常");
		return false;
	}
	
}
