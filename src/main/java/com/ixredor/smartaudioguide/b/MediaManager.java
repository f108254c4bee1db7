/*
 * Holds one MediaPlayer for the app and plays a single file at a time. It reports start,
 * completion and errors to a MediaCallback through helper listeners that read its package fields.
 * The video box size and SurfaceHolder must be set before a type4 file is played, since
 * VideoSizeListener scales the surface from them.
 */
package com.ixredor.smartaudioguide.b;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.ixredor.smartaudioguide.c.AppLog;

public class MediaManager {

	MediaPlayer player;
	MediaCallback listener;
	int videoWidth;
	int videoHeight;
	SurfaceHolder surfaceHolder;
	boolean videoFixed;
	private static final byte[] LOCK = new byte[0];
	private static MediaManager instance;

	private MediaManager() {
	}

	// 返回唯一实例
	public static MediaManager getInstance() {
		synchronized (LOCK) {// 同步锁
			if (instance == null) {
				instance = new MediaManager();
			}
			return instance;
		}
	}

	public void setVideoWidth(int width) {
		videoWidth = width;
	}

	public void setPlayer(MediaPlayer player) {
		this.player = player;
	}

	public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
		this.surfaceHolder = surfaceHolder;
	}

	public void setListener(MediaCallback listener) {
		this.listener = listener;
	}

	/**
	 * Releases any previous player first, so starting a new file ends the old one; prepare runs
	 * synchronously, and a failure before start is only logged and state 1 is not reported.
	 */
	public void play(String path, String type) {
		try {
			if (player != null) {
				player.release();
				player = null;
			}
			// Reset so the surface is sized again for the new video.
			videoFixed = false;
			player = new MediaPlayer();
			player.reset();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if (type.equals("type3")) {
				player.setDataSource(path);
			} else if (type.equals("type4")) {
				player.setDataSource(path);
				player.setDisplay(surfaceHolder);
				player.setOnPreparedListener(new PreparedListener(this));
				player.setOnVideoSizeChangedListener(new VideoSizeListener(this));
			}
			player.prepare();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(new CompletionListener(this));
			player.setOnErrorListener(new ErrorListener(this));
			player.start();
			listener.onStateChanged(1);
		} catch (Exception e) {
			AppLog.error("MediaManager", e);
		}
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	public void setVideoHeight(int height) {
		videoHeight = height;
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Works only while playing; 50 percent of a 200000 ms track seeks to 100000 ms.
	 */
	public void seekToPercent(int percent) {
		if (isPlaying()) {
			int time = (int) (percent / 100.0f * player.getDuration());
			player.seekTo(time);
		}
	}

	/**
	 * Reports 0 whenever nothing is playing, including while paused.
	 */
	public int getCurrentPosition() {
		int position = 0;
		if (isPlaying()) {
			position = player.getCurrentPosition();
		}
		return position;
	}

	public int getDuration() {
		int duration = 0;
		if (isPlaying()) {
			duration = player.getDuration();
		}
		return duration;
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}
}
