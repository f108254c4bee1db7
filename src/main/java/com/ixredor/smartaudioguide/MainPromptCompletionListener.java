/*
 * Completion listener for the prompt sound from MainPromptRunnable. It logs that playback ended
 * and releases the MediaPlayer, which is created anew for each prompt.
 */
package com.ixredor.smartaudioguide;

import android.media.MediaPlayer;

import com.ixredor.smartaudioguide.c.AppLog;

final class MainPromptCompletionListener implements
		MediaPlayer.OnCompletionListener {

	final MainPromptRunnable promptTask;

	MainPromptCompletionListener(MainPromptRunnable promptTask) {
		this.promptTask = promptTask;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		AppLog.debug("MainActivity", "提示声音播放完毕");
		player.release();
	}
	
}
