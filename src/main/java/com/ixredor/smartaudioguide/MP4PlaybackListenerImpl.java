/*
 * Player callbacks for MP4Activity. Callbacks that hand off a new item (mp3, image, compound,
 * error, web-service code, book switch) place a type code and its data in a result Intent, set
 * RESULT_OK and finish the activity, leaving the caller to act on it. onNoNext finishes without
 * setting a result. Play/pause, stop, repeat and new MP4 items are handled in place on the
 * activity's video player. The two seek callbacks move playback by five seconds, pausing the
 * one-second progress task while they do so.
 */
package com.ixredor.smartaudioguide;

import android.app.Activity;
import android.content.Intent;

import com.ixredor.smartaudioguide.b.PlayerListener;
import com.ixredor.smartaudioguide.c.AppLog;

final class MP4PlaybackListenerImpl implements PlayerListener {

	final MP4Activity activity;

	MP4PlaybackListenerImpl(MP4Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onNoNext() {
		activity.finish();
	}

	@Override
	public void onWebServiceCode(int code) {
		AppLog.debug("MP4Activity", "MyCodeListener onUpdateFromWebService code "
				+ code);
		// Result types used across this class: 1 is an mp3 in path1, 2 an image in path1, 3 an
		// image and an mp3 in path1 and path2, 4 error text in info, and 5 and 6 an integer code
		// in info.
		Intent intent = new Intent();
		intent.putExtra("type", 5);
		intent.putExtra("info", code);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public void onImage(String imagePath) {
		Intent intent = new Intent();
		intent.putExtra("type", 2);
		intent.putExtra("path1", imagePath);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public void onCompound(String imagePath, String mp3Path) {
		AppLog.debug("MP4Activity", "MyCodeListener onUpdateCompound imagePath " + imagePath
				+ ", mp3Path " + mp3Path);
		Intent intent = new Intent();
		intent.putExtra("type", 3);
		intent.putExtra("path1", imagePath);
		intent.putExtra("path2", mp3Path);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public void onPlayOrPause() {
		// When no player exists yet, this starts playback rather than pausing.
		if (activity.paused || activity.videoPlayer.getPlayer() == null) {
			activity.playOrResume();
		} else {
			activity.pausePlayback();
		}
		AppLog.debug("MP4Activity", "MyCodeListener onUpdatePlayOrPause");
	}

	@Override
	public void onSwitchBook(int code) {
		AppLog.debug("MP4Activity", "MyCodeListener onUpdateSwitchBook code " + code);
		Intent intent = new Intent();
		intent.putExtra("type", 6);
		intent.putExtra("info", code);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public void onMp3(String mp3Path) {
		Intent intent = new Intent();
		intent.putExtra("type", 1);
		intent.putExtra("path1", mp3Path);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public void onStop() {
		activity.stopPlayback();
		AppLog.debug("MP4Activity", "MyCodeListener onUpdateStop");
	}

	@Override
	public void onMp4(String mp4Path) {
		activity.videoPlayer.play(mp4Path, "type4");
		activity.updateVideoSize();
	}

	@Override
	public void onSpeedForward() {
		if (activity.videoPlayer.getPlayer() != null
				&& activity.videoPlayer.getPlayer().isPlaying()) {
			// The progress task is removed before seeking and reposted 1000 ms later, so it cannot
			// run in the middle of the jump.
			activity.progressHandler.removeCallbacks(activity.progressTask);
			int currentPosition = activity.videoPlayer.getPlayer()
					.getCurrentPosition();
			int total = activity.videoPlayer.getPlayer().getDuration();
			// Example: at 12000 ms of 60000 the target is 17000. The loop seeks in 100 steps of 50
			// ms, ending at 17000, and the bar is set to 17000. At 58000 of 60000 the target
			// passes the end, so it seeks straight to 60000.
			int progress = currentPosition + 5000;
			if (progress <= total) {
				for (int i = 1; i <= 100; i++) {
					activity.videoPlayer.getPlayer().seekTo(currentPosition + 50 * i);
				}
				activity.updateProgress(progress, total);
			} else {
				activity.videoPlayer.getPlayer().seekTo(total);
				activity.updateProgress(total, total);
			}
			activity.progressHandler.postDelayed(activity.progressTask, 1000);
		}
		AppLog.debug("MP4Activity", "MyCodeListener onUpdateSpeedForward");
	}

	@Override
	public void onError(String errorInfo) {
		AppLog.debug("MP4Activity", "MyCodeListener onUpdateError " + errorInfo);
		Intent intent = new Intent();
		intent.putExtra("type", 4);
		intent.putExtra("info", errorInfo);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public void onSpeedBack() {
		if (activity.videoPlayer.getPlayer() != null
				&& activity.videoPlayer.getPlayer().isPlaying()) {
			activity.progressHandler.removeCallbacks(activity.progressTask);
			int currentPosition = activity.videoPlayer.getPlayer()
					.getCurrentPosition();
			int total = activity.videoPlayer.getPlayer().getDuration();
			// This mirrors seeking forward. At 12000 ms it steps down 50 ms at a time to 7000. At
			// 3000 ms the target of -2000 is negative, so it seeks to 0 and the bar shows 0.
			int progress = currentPosition - 5000;
			AppLog.verbose("MP4Activity", "mMediaManager.getMediaPlayer().getCurrentPosition(): "
					+ currentPosition + ", speed: " + progress);
			if (progress >= 0) {
				for (int i = 1; i <= 100; i++) {
					activity.videoPlayer.getPlayer().seekTo(currentPosition - 50 * i);
				}
				activity.updateProgress(progress, total);
			} else {
				activity.videoPlayer.getPlayer().seekTo(0);
				activity.updateProgress(0, total);
			}
			activity.progressHandler.postDelayed(activity.progressTask, 1000);
		}
		AppLog.debug("MP4Activity", "MyCodeListener onUpdateSpeedBack");
	}

	@Override
	public void onRepeat() {
		activity.repeatPlay();
		AppLog.debug("MP4Activity", "MyCodeListener onUpdateRepeat");
	}

	@Override
	public void onPowerOff() {
		AppLog.debug("MP4Activity", "MyCodeListener onUpdatePowerOff");
	}

}
