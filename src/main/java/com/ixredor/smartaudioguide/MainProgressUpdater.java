/*
 * Calls MainActivity.syncProgress and reposts progressUpdater on progressHandler every 1000 ms
 * until it is removed.
 */
package com.ixredor.smartaudioguide;

/**
 * 自定义的媒体播放进度更新器
 */
final class MainProgressUpdater implements Runnable {

	final MainActivity activity;

	MainProgressUpdater(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.syncProgress();
		activity.progressHandler.postDelayed(activity.progressUpdater, 1000);
	}

}
