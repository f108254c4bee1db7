/*
 * Callbacks through which CodeManager reports what a code resolved to or which control was
 * pressed; MainActivityListener implements them, and compound items arrive with the image path
 * first.
 */
package com.ixredor.smartaudioguide.b;

public interface PlayerListener {

	public void onImage(String path);

	public void onMp3(String path);

	public void onMp4(String path);

	public void onCompound(String path1, String path2);

	public void onNoNext();

	public void onPlayOrPause();

	public void onPowerOff();

	public void onRepeat();

	public void onSpeedForward();

	public void onSpeedBack();

	public void onStop();

	public void onError(String message);

	public void onSwitchBook(int code);

	/**
	 * 没有本地课本时，从服务器下载该编码的课本
	 */
	public void onWebServiceCode(int code);
}
