/*
 * Turns the events that CodeManager reports through PlayerListener into actions on the
 * MainActivity it was built with. These actions are showing or hiding the image view and info
 * text, driving the shared MediaManager, and opening the download or video screen for a result.
 * Handlers work directly on the activity's fields (imageView, infoText, mediaManager, isPaused,
 * stateListener) and log under the "MainActivity" tag, so the activity must have set these up
 * before codes arrive.
 */
package com.ixredor.smartaudioguide;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixredor.smartaudioguide.b.PlayerListener;
import com.ixredor.smartaudioguide.c.AppLog;

public class MainActivityListener implements PlayerListener {

	final MainActivity activity;

	public MainActivityListener(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Reached when advancing runs past the last item; only the image is hidden and playback is not
	 * touched.
	 */
	@Override
	public void onNoNext() {
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateNoNext ");
		activity.imageView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onWebServiceCode(int code) {
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateFromWebService code " + code);
		activity.imageView.setVisibility(View.INVISIBLE);
		Intent intent = new Intent(activity, DownloadFileActivity.class);
		intent.putExtra("info", code);
		activity.startActivityForResult(intent, 3);
	}

	@Override
	public void onImage(String path) {
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateImage " + path);
		activity.imageView.setVisibility(View.VISIBLE);
		activity.imageView.setImageDrawable(Drawable.createFromPath(path));
	}

	@Override
	public void onCompound(String path1, String path2) {
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateCompound imagePath " + path1
						+ ", mp3Path " + path2);
		// Image and audio of a pair are shown and played together; unlike onMp3, isPaused and the
		// media callback are left as they were.
		activity.imageView.setVisibility(View.VISIBLE);
		activity.imageView.setImageDrawable(Drawable.createFromPath(path1));
		if (activity.mediaManager != null) {
			activity.mediaManager.play(path2, "type3");
		}
	}

	@Override
	public void onPlayOrPause() {
		// Pauses only when the activity is not marked paused and a player exists; a paused,
		// stopped or never-started state goes to playOrResume instead.
		if (!activity.isPaused && activity.mediaManager.getPlayer() != null) {
			activity.pausePlayback();
		} else {
			activity.playOrResume();
		}
		AppLog.info("MainActivity",
				"MyCodeListener onUpdatePlayOrPause");
	}

	@Override
	public void onSwitchBook(int code) {
		activity.imageView.setVisibility(View.INVISIBLE);
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateSwitchBook code " + code);
		// Asks before switching books; the positive button hands the code to
		// ResourceInitClickListener, and nothing happens until the user answers.
		new AlertDialog.Builder(activity)
				.setTitle("确定切换课本？")
				.setMessage("要切换到课本编码(" + code + ")吗，确认将切换？")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定", new ResourceInitClickListener(this, code))
				.setNegativeButton("取消", new EmptyClickListener(this)).create()
				.show();
	}

	@Override
	public void onMp3(String path) {
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateMP3 " + path);
		activity.imageView.setVisibility(View.INVISIBLE);
		if (activity.mediaManager != null) {
			// Clearing isPaused and attaching stateListener before play matters because play
			// reports state 1 to whatever callback is set at that moment.
			activity.isPaused = false;
			activity.mediaManager.setListener(activity.stateListener);
			activity.mediaManager.play(path, "type3");
		}
	}

	@Override
	public void onStop() {
		activity.stopPlayback();
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateStop");
	}

	@Override
	public void onMp4(String path) {
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateMP4 " + path);
		activity.imageView.setVisibility(View.INVISIBLE);
		// Video is played in MP4Activity, which gets the path in the "path1" extra and reports
		// back under request code 1.
		Intent intent = new Intent(activity, MP4Activity.class);
		intent.putExtra("path1", path);
		activity.startActivityForResult(intent, 1);
	}

	@Override
	public void onSpeedForward() {
		// Skips 5 seconds ahead only while playing, clamped to the duration: at 58000 ms of a
		// 60000 ms track the target 63000 becomes 60000.
		if (activity.mediaManager.getPlayer() != null
				&& activity.mediaManager.getPlayer().isPlaying()) {
			int currentPosition = activity.mediaManager.getPlayer()
					.getCurrentPosition() + 5 * 1000;
			if (currentPosition > activity.mediaManager.getPlayer().getDuration()) {
				activity.mediaManager.getPlayer().seekTo(
						activity.mediaManager.getPlayer().getDuration());
			} else {
				activity.mediaManager.getPlayer().seekTo(currentPosition);
			}
		}
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateSpeedForward");
	}

	@Override
	public void onError(String message) {
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateError " + message);
		// The message stays visible in infoText while the image is hidden and playback is stopped
		// through the activity.
		activity.infoText.setVisibility(View.VISIBLE);
		activity.infoText.setText(message);
		activity.imageView.setVisibility(View.INVISIBLE);
		activity.stopPlayback();
	}

	@Override
	public void onSpeedBack() {
		// Goes back 5 seconds only while playing, never below zero: at 3000 ms the target -2000
		// becomes 0.
		if (activity.mediaManager.getPlayer() != null
				&& activity.mediaManager.getPlayer().isPlaying()) {
			int currentPosition = activity.mediaManager.getPlayer()
					.getCurrentPosition() - 5 * 1000;
			if (currentPosition < 0) {
				activity.mediaManager.getPlayer().seekTo(0);
			} else {
				activity.mediaManager.getPlayer().seekTo(currentPosition);
			}
		}
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateSpeedBack");
	}

	@Override
	public void onRepeat() {
		activity.repeatPlayback();
		AppLog.info("MainActivity",
				"MyCodeListener onUpdateRepeat");
	}

	@Override
	public void onPowerOff() {
		AppLog.info("MainActivity",
				"MyCodeListener onUpdatePowerOff");
	}
}
