/*
 * Completion listener for the prompt sound from MP4PromptRunnable. It logs that playback ended and
 * releases the MediaPlayer, which is created anew for each prompt.
 */
package com.ixredor.smartaudioguide;

import android.media.MediaPlayer;

import com.ixredor.smartaudioguide.c.AppLog;

final class MP4PromptCompletionListener implements
		MediaPlayer.OnCompletionListener {

	final MP4PromptRunnable promptTask;

	MP4PromptCompletionListener(MP4PromptRunnable promptTask) {
		this.promptTask = promptTask;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		AppLog.debug("MP4Activity", "提示声音播放完毕");
		player.release();
	}
	
}
